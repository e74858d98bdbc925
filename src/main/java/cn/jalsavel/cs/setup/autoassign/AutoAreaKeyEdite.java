/*
 * Edits one pair of keyword lists on the auto-assign customer form: a receive list and an
 * unservice list, chosen by keyType, which is compared against four Messages constants (area, tag,
 * web key, dialog URL). createInnerContent first calls initDialog for the title, then builds two
 * multi-line text fields prefilled from the matching form getters. saveOrUpate checks the trimmed
 * texts' UTF-8 byte length, writes them back through the matching setters, and asks AutoAssign2015
 * to refresh the table for the same keyType before closing.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McAutoDistrCustomerForm;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 自动分配接待中重点区域编辑对话框
 */
public class AutoAreaKeyEdite extends KSFrameDialog {

	/**
	 * Form passed in by the caller; saveOrUpate writes straight into this same object, so the main
	 * dialog sees the edits through its own reference.
	 */
	private McAutoDistrCustomerForm customerForm;		//自动分配接待中相关属性
	/**
	 * Selects which field pair, labels and title are used; every branch compares it with equals
	 * against Messages constants.
	 */
	private String keyType;								//关键词类型
	private AutoAssign2015 assignDialog;				//自动分配主界面
	private Text receiveText,unserviceText;				//输入域

	/**
	 * The dialog is parented to the main dialog's shell.
	 */
	public AutoAreaKeyEdite(AutoAssign2015 assignDialog,McAutoDistrCustomerForm customerForm,String keyType) {
		super(assignDialog.getShell());
		this.customerForm = customerForm;
		this.assignDialog = assignDialog;
		this.keyType = keyType;
	}

	@Override
	public void createInnerContent(Composite parent) {
		// Runs before any widget is built so the title and window flags are set first.
		initDialog();
		parent.setBackground(swtResources.getColor(R.color_white));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 18;
		gridLayout.marginLeft = 19;
		gridLayout.marginRight = 19;
		// 每个属性排 1 列
		c.setLayout(gridLayout);

		// 加载内容
		Text t = null;
		// Each branch here has a twin in the unservice block below, in initDialog and in
		// saveOrUpate, and all four must name the same pair of form fields for a given keyType.
		if (Messages.anti_area.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_setarea, Messages.anti_setareatip);
			t.setText(KSUtil.getString(customerForm.getReceiveArea()));
		} else if (Messages.anti_keymark.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_setmark, Messages.anti_setmarktip);
			t.setText(KSUtil.getString(customerForm.getReceiveTag()));
		} else if (Messages.anti_keyweb.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_setkey, Messages.anti_setkeytip);
			t.setText(KSUtil.getString(customerForm.getReceiveUrl()));
		} else if (Messages.anti_dialogurl.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_partakeurl, Messages.anti_partakeurltip);
			t.setText(KSUtil.getString(customerForm.getReceiveDialogUrl()));
		}
		receiveText = t;

		// A 21-pixel gap separates the receive block from the unservice block.
		frameUtil.addSpacer(c, 21);
		if (Messages.anti_area.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_setnoarea, Messages.anti_setnoareatip);
			t.setText(KSUtil.getString(customerForm.getUnserviceArea()));
		}else if (Messages.anti_keymark.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_setnomark, Messages.anti_setnomarktip);
			t.setText(KSUtil.getString(customerForm.getUnserviceTag()));
		}else if (Messages.anti_keyweb.equals(keyType)){
			t = createTextField(c, null, Messages.anti_setnokey, Messages.anti_setnokeytip);
			t.setText(KSUtil.getString(customerForm.getUnserviceUrl()));
		}else if (Messages.anti_dialogurl.equals(keyType)) {
			t = createTextField(c, null, Messages.anti_unpartakeurl, Messages.anti_unpartakeurltip);
			t.setText(KSUtil.getString(customerForm.getUnserviceDialogUrl()));
		}
		// Both Text fields are kept in fields because saveOrUpate reads them back.
		unserviceText = t;

		// 增加底部按钮区
		addDefaultButtonBar(parent);
	}



	/**
	 * Builds one block in the single-column grid: a label in 10pt font, a 10px gap, the tip text,
	 * a 5px gap, then a bordered, wrapping, vertically scrolling Text 110px high and indented 3px.
	 * labelText is passed through to createText; every caller here passes null.
	 */
	private Text createTextField(Composite parent, String labelText, String buttonText, String tipText) {
		// 加载 Label
		Label textButton = projectGuiUtil.createLabel(parent, SWT.NONE, buttonText);
		textButton.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));

		// 间隔
		frameUtil.addSpacer(parent, 10);

		// 加载提示文本
		projectGuiUtil.createStyledText(parent,tipText,1,1);

		// 间隔
		frameUtil.addSpacer(parent, 5);

		// 加载文本域
		Text text = projectGuiUtil.createText(parent,SWT.MULTI|SWT.BORDER|SWT.WRAP|SWT.V_SCROLL,4000, labelText);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 110;
		gd.horizontalIndent = 3;
		text.setLayoutData(gd);
		return text;
	}

	private void initDialog(){
		titleCentered = true;
		resizeEdge = 1;
		showMaxButton = false;
		showMinButton = false;
		String title = "";
		if (Messages.anti_area.equals(keyType)) {
			title = Messages.anti_pressarea;
		}else if (Messages.anti_keymark.equals(keyType)) {
			title = Messages.anti_pressmark;
		}else if (Messages.anti_keyweb.equals(keyType)){
			title = Messages.anti_presskey;
		}else if (Messages.anti_dialogurl.equals(keyType)) {
			title = Messages.anti_dialogurlset;
		}
		super.setCompactTitle(title);
	}

	/**保存*/
	@Override
	public boolean saveOrUpate(){

		String receiveValue = receiveText.getText().trim();
		String unserviceValue = unserviceText.getText().trim();
		// Length is measured in UTF-8 bytes, not characters. For example, 1,400 Chinese characters
		// take 3 bytes each, giving 4,200 bytes, and are rejected, while 4,000 ASCII characters
		// pass exactly at the limit.
		int receiveLength = EncodingUtil.getBytes(receiveValue, "UTF-8").length;
		int unserviceLength = EncodingUtil.getBytes(unserviceValue, "UTF-8").length;

		// On overflow an error is shown and the method returns before any setter runs, so the form
		// keeps its old values and the dialog stays open.
		if(receiveLength > 4000 || unserviceLength > 4000){
			KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.tooLargeMessage(keyType, 4000));
			return true;
		}



		if (Messages.anti_area.equals(keyType)) {
			customerForm.setReceiveArea(receiveValue);
			customerForm.setUnserviceArea(unserviceValue);
		}else if (Messages.anti_keymark.equals(keyType)) {
			customerForm.setReceiveTag(receiveValue);
			customerForm.setUnserviceTag(unserviceValue);
		}else if (Messages.anti_keyweb.equals(keyType)){
			customerForm.setReceiveUrl(receiveValue);
			customerForm.setUnserviceUrl(unserviceValue);
		}else if (Messages.anti_dialogurl.equals(keyType)) {
			customerForm.setReceiveDialogUrl(receiveValue);
			customerForm.setUnserviceDialogUrl(unserviceValue);
		}

		//刷新对应得关键词列表
		assignDialog.refreshTableByKeywordType(keyType);
		// The table refresh for this keyType runs before closing, and the dialog only closes on
		// this path, after the setters have run.
		close();
		return true;
	}

	@Override
	public void initShellLayout(Shell shell) {
		// Fixed window size that fits the two 110px text blocks with their labels and tips.
		shell.setSize(500, 460);
	}


}
