/*
 * Shows a dialog in which the operator picks an appointment-card template, sees it filled with
 * appointment data in an HTML editor, edits it and sends it. initTemplates loads the templates
 * into the combo. selectTemplate builds the record form cached on a template, or reuses it, then
 * fills the template's placeholders and tags each filled element with a titleStr attribute.
 * extractContent reads the tagged text back into the record form, both when the template is
 * switched and before a save. saveOrUpate validates that form, calls saveOrder and, on success,
 * sends the HTML to the visitor. The fields recordForm and cardTempForm always describe the
 * template on screen.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.maintool.visCard.VisitorCardAddModify;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.DialogListCtrl;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcAppointCardTempForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OrderCardSend extends KSFrameDialog {
	private DialogListCtrl dialogListCtrl;
	private VisitorCardAddModify visitorCardModify;
	private HtmlEditor htmlEditor;
	private Combo templateCombo;
	private Composite contentComposite;
	
	
	/**
	 * Shared by the extract and placeholder patterns; DOTALL lets the lazy placeholder-name group
	 * span line breaks.
	 */
	private static int patternFlags = Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE;
	
	//当前预约单所对应数据
	private OcAppointRecordForm recordForm;
	/**
	 * The template on screen; on certain save errors its number rule is switched to CUSTOM.
	 */
	private OcAppointCardTempForm cardTempForm;
	/**
	 * All templates in combo order; each is also stored on the combo under its index as a string.
	 */
	private List<OcAppointCardTempForm> cardTempForms;
	private OcVisitorCardForm visitorCardForm;
	/**
	 * Copied into every record form that selectTemplate creates.
	 */
	private Long recId;
	
	/**
	 * Parallel to propertyNames: label i maps to bean property i, so "预约号" (index 3) maps to
	 * "appId"; the labels are the placeholder names and titleStr values.
	 */
	private String[] fieldLabels = new String[]{"患者姓名","性别","年龄","预约号","预约科室","预约专家","预约时间","联系方式"};
	private String[] propertyNames = new String[]{"patient","sex","age","appId","office","doctor","apptime","connectWay"};
	
	/**
	 * visitorCardModify may be null; the success callback checks it before use.
	 */
	public OrderCardSend(Shell shell, DialogListCtrl dialogListCtrl, VisitorCardAddModify visitorCardModify) {
		super(shell);
		this.dialogListCtrl = dialogListCtrl;
		this.visitorCardModify = visitorCardModify;
	}
	
	
	@Override
	public void createInnerContent(Composite parent) {
		// 设置对话框标题
		setCompactTitle(Messages.dialog_sendorderbblock);
		
		contentComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		
		gridLayout.marginTop = 20;
		gridLayout.marginLeft = 25;
		gridLayout.marginRight = 25;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginBottom = 20;
		contentComposite.setLayout(gridLayout);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentComposite.setBackground(swtResources.getColor(R.color_white));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createLabel(contentComposite, SWT.NONE, "选择模板");
		templateCombo	= projectGuiUtil.createCombo(contentComposite, SWT.READ_ONLY);
		// Width hint of 90 pixels; -1 leaves the height at its default.
		GridData gridData = new GridData(90, -1);
		templateCombo.setLayoutData(gridData);
		
		Label workNoticeLabel = projectGuiUtil.createLabel(contentComposite, SWT.NONE, "效果示例");
		GridData workNoticeLabelGD = new GridData();
		workNoticeLabelGD.verticalIndent = 10;
		workNoticeLabel.setLayoutData(workNoticeLabelGD);
		htmlEditor = new HtmlEditor(contentComposite, SWT.BORDER);
		
		// 创建按钮栏
		createButtonBarWith(parent, Messages.file_send, Messages.base_cancel);
		
		// Registered last, because templateCombo has to exist first.
		addComboListener();
	}

	/**
	 * 保存或更新
	 */
	@Override
	public boolean saveOrUpate() {
		// Besides checking the size, this writes the edited values into recordForm, so
		// validateForm sees what the operator typed.
		String data = extractContent(recordForm);
		// An empty result means the 4000-byte check failed (its hint is already shown) or the
		// editor is empty.
		if("".equals(data)){
			return false;
		}
		//校验form
		if(validateForm(recordForm)){
			// 设置进度可见
			setProgressVisible(true);
			// The "自动生成" placeholder set by selectTemplate is cleared so that it is not saved as
			// the appointment number.
			if("自动生成".equals(recordForm.getAppId())){
				recordForm.setAppId(null);
			}
			//发送预约单接口
			dialogListCtrl.saveOrder(getFrameShell(), recordForm, new KsCommCommandImpl(this) {
				
				@Override
				public void execute(Object data) {
					
					OcAppointRecordForm newForm = (OcAppointRecordForm) data;
					// The appId of the saved form is handed to the editor before its content is
					// read and sent.
					htmlEditor.setOrderAppId2(newForm.getAppId());
					String contentStr = htmlEditor.getContent();
					// The whole card goes to the visitor wrapped in a span carrying user="ks".
					String orderAppMsg = "<span user=\"ks\">" + contentStr + "</span>";
					MainCtrl.getInstance().getMessageCtrl().sendMessageToVisitor(orderAppMsg);
					
					if(visitorCardModify!=null){
						visitorCardModify.loadAppointments();
					}
					// The shell is hidden only while it exists and is not disposed; the prompt
					// below still uses it as its parent.
					if(getFrameShell() != null && !getFrameShell().isDisposed()){
						getFrameShell().setVisible(false);
					}
					KSPromptDialog.showPrompt(getFrameShell(), Messages.ororder_sendsucc, true);
				}
				
				@Override
				public void doException(Throwable e) {
					// The error code is read from the exception message; every other code falls
					// through to the default handling.
					String errorCode = e.getMessage();
					// 仅这几种错误码时改为手动输入预约号后重新显示模板
					if(!String.valueOf(1241).equals(errorCode) &&
							!String.valueOf(13201).equals(errorCode) &&
							!String.valueOf(13202).equals(errorCode)){
						super.doException(e);
						return;
					}
					try {
						// With CUSTOM set, selectTemplate no longer restores the placeholder and
						// validateForm requires an appId, so the operator must type one in.
						cardTempForm.setNumberRule(OcAppointCardTempForm.NumberRule.CUSTOM.name());
						final String errorMessage = KSPromptDialog.resolveErrorMessage(e);
						// The hint and the redrawn template are applied on the UI thread through
						// asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								setProgressVisible(false);
								addHintTip(contentComposite, errorMessage);
								selectTemplate(cardTempForm);
							}
						});
					} catch (Exception e1) {
						PrintInfoUtil.print("发送预约卡保存数据",e1);
					}
				}
			});
		}
		return true;
	}
	
	
	/*** 校验编辑内容长度，并将标注了titleStr的内容回填到预约单 ***/
	private String extractContent(OcAppointRecordForm recordForm){
		// Styles are normalized before both the size check and the value extraction.
		String contentStr = normalizeStyles(htmlEditor.getContent());
		
		if(!KSValidateUtil.isMaxBytes(contentStr, 4000)){
			addHintTip(contentComposite, KSValidateDialog.tooLargeBytesMessage(Messages.dialog_sendorderbblock, 4000));
			return "";
		}
		
		String trimmedStr = contentStr.trim();
		// Content of four characters or fewer is returned without extraction.
		if(trimmedStr.length() > 4){
			// Group 1 is the titleStr value and group 2 is the text right after the tag, up to the
			// next '<'; for example, <span titleStr="患者姓名">abc</span> yields label 患者姓名 and value
			// abc.
			Pattern p = Pattern.compile("<[^>]*? titleStr=\"?([^\\s\">]+)\"?[^>]*?>([^<]*?)<", patternFlags);
		    Matcher m = p.matcher(trimmedStr);

		    PrintInfoUtil.print(trimmedStr);

		    while(m.find()){
		    	String label = StringUtils.trimToNull(m.group(1));
		    	String value = StringUtils.trimToNull(m.group(2));

		    	if(value != null){
		    		// Leading and trailing &nbsp; entities that the editor may insert are stripped
		    		// from the value.
		    		value = value.replaceAll("^(&nbsp;)*|(&nbsp;)*$", "");
		    	}

		    	// An empty value arrives as null, and setFormField then writes null, clearing the
		    	// property.
		    	setFormField(label,value,recordForm);
		    }
		    
		    PrintInfoUtil.readBeanProperties(recordForm);
		}
		return contentStr;
	}
	
	
	public void initTemplates(List<OcAppointCardTempForm> cardTempForms,OcVisitorCardForm visitorCardForm,Long recId){
		this.visitorCardForm = visitorCardForm;
		this.recId = recId;
		this.cardTempForms = cardTempForms;
		// The list must not be empty; get(0) throws on an empty list.
		this.cardTempForm = cardTempForms.get(0);
		// The combo is filled on the UI thread, so createInnerContent must already have created
		// templateCombo.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					int i=0;
					for(OcAppointCardTempForm form:OrderCardSend.this.cardTempForms) {
						templateCombo.add(form.getTempName());
						templateCombo.setData(String.valueOf(i++),form);
					}
					templateCombo.select(0);
					// Shows the first template, the one taken from the list above.
					selectTemplate(cardTempForm);
				} catch(Throwable e) {
					PrintInfoUtil.print("设置预约模板界面数据", e);
				}
			}
		});
	}
	
	//选择模板---切换模板设置对应的reocrdForm
	public void selectTemplate(OcAppointCardTempForm cardTempForm) {
		OcAppointRecordForm rf = cardTempForm.getRecordForm();
		// A template without a cached record gets a new one. It is built from the visitor card and
		// recId and cached on the template, so switching back to that template keeps its edits.
		// visitorCardForm must already have been set by initTemplates.
		if(rf == null){
			OcAppointRecordForm recordForm = new OcAppointRecordForm();	
			recordForm.setSiteId(visitorCardForm.getSiteId());
			recordForm.setVisitorId(visitorCardForm.getVisitorId());
			// The customer id comes from the current customer of dialogListCtrl.
			recordForm.setCustomerId(dialogListCtrl.getCurrentCustomer().getBaseCustomerId());
			recordForm.setRecId(recId);	
			recordForm.setPatient(KSUtil.getString(visitorCardForm.getLinkman()));
			recordForm.setTempId(cardTempForm.getId());
			cardTempForm.setRecordForm(recordForm);
			rf = recordForm;
		}
		
		// A missing time defaults to now; the result of getPhoneApptime is stored only when it is
		// not empty.
		String apptime = rf.getApptime();
		if(apptime == null){ //预约时间
			apptime = KSUtil.dateToTimestampString(new Date());
		}
		apptime = KSUtil.getPhoneApptime(apptime);
		if(KSUtil.isNotEmpty(apptime)){
			rf.setApptime(apptime);
		}
		//预约号为空且编号规则为系统生成时，设置单号为自动生成
		String numberRule = cardTempForm.getNumberRule();
		// The placeholder is set only under the SYSTEM rule and only while no number has been
		// entered.
		if(KSUtil.isEmpty(rf.getAppId()) && OcAppointCardTempForm.NumberRule.SYSTEM.name().equals(numberRule)){
			rf.setAppId("自动生成");
		}
		
		String tempContent = replacePlaceholders(cardTempForm.getTempContent(),rf);
		
		htmlEditor.setContent(KSUtil.getString(tempContent));
		
		// Set last, so that extractContent and saveOrUpate work on the template now shown.
		this.recordForm = rf;
		this.cardTempForm = cardTempForm;
	}
	
	
	//将模板中的 {$字段名} 替换为预约单中的值，并在所在标签上标记 titleStr
	private String replacePlaceholders(String contentStr,OcAppointRecordForm recordForm){
	    // Templates of four characters or fewer are returned unchanged.
	    if(recordForm != null && contentStr.length() > 4){
	    	if(recordForm.getApptime() == null){
	    		
	    		this.recordForm.setApptime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	    	}
	    	
	    	// Groups: 1 is the tag body, 2 the text before {$name}, 3 the name, 4 the text up to
	    	// and including the next '<'. For example, with patient abc, <p>Name: {$患者姓名}</p>
	    	// becomes <p titleStr="患者姓名">Name: abc</p>.
	    	Pattern p = Pattern.compile("<([^>]*?)>([^>]*?)\\{\\$(.*?)\\}([^<]*?<)", patternFlags);

	    	Matcher m = p.matcher(contentStr);

	    	StringBuffer sb = new StringBuffer();

	    	StringBuilder b = new StringBuilder();

	    	while(m.find()){
	    		String param = getFieldValue(m.group(3),recordForm);
	    		PrintInfoUtil.print("getOrderValue:" + param + "  m.group()==" + m.group());
	    		PrintInfoUtil.print("1:" + m.group(1) + " 2=" + m.group(2) + " 3=" + m.group(3)  + " 4=" + m.group(4) );
	    	    if(param != null){
	    	    	//替换预约项
	    	    	b.setLength(0);
	    	    	b.append("<").append(m.group(1)).append(" titleStr=\"").append(m.group(3)).append("\">");
	    	    	b.append(KSUtil.getString(m.group(2))).append(param).append(KSUtil.getString(m.group(4)));
	    	    	// quoteReplacement keeps '$' or '\' in field values from being read as group
	    	    	// references.
	    	    	m.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
	    	    }else{
	    	    	m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
	    	    }
	    	}
	    	m.appendTail(sb);

	    	contentStr = sb.toString();
		}
		return contentStr;
	}
	
	//获取对应名字的预约单里面的值
	private String getFieldValue(String label,OcAppointRecordForm recordForm){
		String value="";
		
		if(label == null || recordForm == null){
			return value;
		}
		
		for(int i = 0; i < fieldLabels.length; i++){
			// "姓名" matches at i = 0, so it is an alias for the patient name; unknown names leave
			// value "" but are still tagged.
			if(fieldLabels[i].equals(label) || "姓名".equals(label)){
				try {

					// The value is read through the bean getter; any reflection failure is ignored
					// and leaves "".
					PropertyDescriptor pd = new PropertyDescriptor(propertyNames[i], recordForm.getClass());
					Method method = pd.getReadMethod();
					value = KSUtil.getString(method.invoke(recordForm));
				} catch (Exception e) {
				}
				break;
			}
		}
		if(value == null || value.length() < 1){
			value = "";
		}
		
		return value;
	}
	
	
	private void setFormField(String label,String value,OcAppointRecordForm recordForm){
		PrintInfoUtil.print(label + " = " + value);
		
		if(label == null || recordForm == null){
			return;
		}
		
		value = StringUtils.trimToNull(value); 
		
		// 编辑器标签附属字段填充
		for(int i = 0; i < fieldLabels.length; i++){
			// No "姓名" alias here, so text tagged with that label is never written back.
			if(fieldLabels[i].equals(label)){
				try {
					PropertyDescriptor pd = new PropertyDescriptor(propertyNames[i], recordForm.getClass());
					Class<?> type = pd.getPropertyType();
					Object v = value;

					if(v != null){
						
						// Date properties are parsed by stringToDateAuto; any other type needs a
						// String constructor, such as new Long("12").
						if(Date.class.isAssignableFrom(type)){
							v = KSUtil.stringToDateAuto(value);
						}else{
							v = type.getConstructor(String.class).newInstance(value);
						}
					}
					
					Method writeMethod = pd.getWriteMethod();
					writeMethod.invoke(recordForm,v);
				} catch (Exception e) {
					// A failed conversion, such as non-numeric text for a numeric type, is only
					// logged, and the property keeps its old value.
					PrintInfoUtil.print(e);
				}
			}

		}
	}
	
	private String normalizeStyles(String text){
		// Text shorter than 10 characters is returned unchanged.
		if(text != null && text.length() >= 10){
			//去掉style属性中 : 和 ; 两侧的空白
			Matcher m = Pattern.compile("(?ims)style\\s*=\\s*\"[^\"]*\"").matcher(text);
			StringBuffer sb = new StringBuffer();
			while(m.find()){
				String group = m.group();
				// For example, style="color : red ;" becomes style="color:red;".
				group = group.replaceAll("\\s*(:|;)\\s*","$1");
				m.appendReplacement(sb,Matcher.quoteReplacement(group));
			}
			m.appendTail(sb);
			text = sb.toString();

			//将 rgb(0,255,0) 替换為 #00ff00
			m = Pattern.compile("(?ims)\\s*rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(text);
			sb.setLength(0);
			while(m.find()){
				String color0 = Integer.toHexString(Integer.valueOf(m.group(1)));
				String color1 = Integer.toHexString(Integer.valueOf(m.group(2)));
				String color2 = Integer.toHexString(Integer.valueOf(m.group(3)));

				if(color0.length() < 2){
					color0 = "0" + color0;
				}

				if(color2.length() < 2){
					color2 = "0" + color2;
				}

				if(color1.length() < 2){
					color1 = "0" + color1;
				}
				// The replacement holds only '#' and hex digits, so it needs no quoting.
				m.appendReplacement(sb,"#"+color0+color1+color2);
			}
			m.appendTail(sb);
			text = sb.toString();
		}
		return text;
	}
	
	//参考预约单验证
	private boolean validateForm(OcAppointRecordForm form) {
		if(form != null) {
			String appId = KSUtil.getString(form.getAppId());
			String patient = KSUtil.getString(form.getPatient());
			String apptime = KSUtil.getString(form.getApptime());
			String age = KSUtil.getString(form.getAge());
			String sex = KSUtil.getString(form.getSex());
			String office = KSUtil.getString(form.getOffice());
			String doctor = KSUtil.getString(form.getDoctor());
			String connectWay = KSUtil.getString(form.getConnectWay());
			String remark = KSUtil.getString(form.getRemark());
			
			StringBuffer sb = new StringBuffer();
			
			String numberRule = cardTempForm.getNumberRule();
			// A number is required only under the CUSTOM rule; the 50-character limit below
			// applies under every rule.
			if(OcAppointCardTempForm.NumberRule.CUSTOM.name().equals(numberRule)){
				if(KSUtil.isEmpty(appId)){
					sb.append(KSValidateDialog.notEmptyMessage(Messages.ororder_id));
				}
			}
			if(appId.length() > 50){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_id, 50));
			}
			if(KSUtil.isEmpty(patient)){
				sb.append(KSValidateDialog.notEmptyMessage(Messages.ororder_name));
			}else if(patient.length() > 50){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_name, 50));
			}
			if(KSUtil.isEmpty(apptime)){
				sb.append(KSValidateDialog.notEmptyMessage(Messages.ororder_time));
			}else if(apptime.length() > 20){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_time, 20));
			}else {
				// A time that parses as a short date is rewritten into the form as a full
				// timestamp string.
				Date d = KSUtil.stringToShortDate(apptime);
				if(d!=null){
					form.setApptime(KSUtil.dateToTimestampString(d));
				}
			}
			if(age.length() > 20){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_age, 20));
			}
			if(sex.length() > 10){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_sex, 10));
			}
			if(office.length() > 100){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_division, 100));
			}
			if(doctor.length() > 100){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_expert, 100));
			}
			if(connectWay.length() > 30){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.statustype_contact_way, 30));
			}
			if(remark.length()>1000){
				sb.append(KSValidateDialog.tooLargeMessage(Messages.ororder_condition, 1000));
			}
			// All messages are joined into one hint; a null form also returns false.
			if(sb.length()==0){
				return true;
			}else{
				addHintTip(contentComposite, sb.toString());
			}
		}
		return false;
	}
	
	private void addComboListener(){
		templateCombo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
        		// Edits to the current template are saved into its cached recordForm before
        		// switching, so switching back restores them.
        		extractContent(recordForm);
        		OcAppointCardTempForm cardTempForm = (OcAppointCardTempForm) SWTUtil.getComboValue(templateCombo);
        		selectTemplate(cardTempForm);
    		}
		});
	}
	
	
	/**
	 * 设置初始化窗体布局
	 */
	@Override
	public void initShellLayout(Shell shell) {
		// The dialog gets a fixed size of 610 by 568 pixels.
		shell.setSize(610, 568);
	}
}
