/*
 * Builds the panel where three dialogue grades (normal, good and better) each get two numeric
 * limits, a count and a server count, and copies them between six text fields and a
 * CcDialogQualitySetForm. onRefresh lays out the widgets and then loads the form that historyCtrl
 * returns. getForm reads the fields back into that same form object. The OK button saves through
 * the controller, the default button hands the shell, the dialog and this panel to the controller,
 * and the cancel button closes the owning dialog. The text fields exist only after onRefresh, so
 * loadData and getForm must not run before it.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class DialogueCustomValid extends DialoguePublic {
	
	/**
	 * Owning dialog: the cancel button closes it, and it is passed to the controller on save and
	 * on restore.
	 */
	private DialogueInstallShell installShell;
	private VisitorHistoryRecordCtrl historyCtrl;
	/**
	 * Form last loaded; getForm reuses it, so any form fields it does not overwrite keep their
	 * loaded values.
	 */
	private CcDialogQualitySetForm form;

	/**
	 * Assigned in onRefresh from createTextPair and null until then, so loadData and getForm fail
	 * if they are called earlier.
	 */
	private Text normalCountText;
	private Text normalServerCountText;
	private Text goodCountText;
	private Text goodServerCountText;
	private Text betterCountText;
	private Text betterServerCountText;
	
	public DialogueCustomValid(DialogueInstallShell installShell, Composite parent, int style,VisitorHistoryRecordCtrl historyCtrl) {
		super(parent, style);
		this.historyCtrl = historyCtrl;
		this.installShell = installShell;
	}

	@Override
	public void onRefresh(){
		this.setBackground(swtResources.getColor(R.color_grayf8));
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = frameUtil.createGridLayout(1);
		this.setLayout(layout);

		Composite titleComp = new Composite(this,SWT.NONE);
		layout = frameUtil.createGridLayout(2);
		layout.marginWidth=20;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		titleComp.setLayout(layout);
		titleComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGuiUtil.createLabel(titleComp,R.base_promptGif).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
		
		
		StyledText contentLabel = projectGuiUtil.createStyledText(titleComp,3,1);
		contentLabel.setText(Messages.base_prompt+"："+Messages.visitor_setdialogue_tip);
		// The cast assumes createStyledText gave the text GridData layout data.
		GridData gridData = (GridData)contentLabel.getLayoutData();
		gridData.verticalIndent=3;
	
		Label titleLabel = projectGuiUtil.createLabel(titleComp,SWT.NONE,Messages.visitor_dialogtype_title);
		titleLabel.setForeground(swtResources.getColor(R.color_red));
		GridData titleLabelData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns of titleComp puts the title on its own row below the icon and the
		// tip.
		titleLabelData.horizontalSpan = 2;
		titleLabelData.verticalIndent = 5;
		titleLabel.setLayoutData(titleLabelData);
		
		projectGuiUtil.createHSeparator(this,SWT.BEGINNING);

		Composite bottom = new Composite(this,SWT.NONE);
		bottom.setLayoutData(new GridData(1808));
		GridLayout topLayout = new GridLayout(1, false);
		topLayout.marginLeft = 20;
		topLayout.marginRight = 20;
		bottom.setLayout(topLayout);
	
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		Composite compLabel = new Composite(bottom,SWT.NONE);
		compLabel.setLayoutData(labelData);
		compLabel.setBackgroundImage(swtResources.getImage(R.person_bar));
		layout = frameUtil.createGridLayout(3);
		layout.marginRight=0;
		compLabel.setLayout(layout);
		
		Label typeLabel = projectGuiUtil.createLabel(compLabel,SWT.NONE," "+Messages.visitor_dialog_type);
		GridData labelData1 = new GridData(135,SWT.DEFAULT);
		typeLabel.setLayoutData(labelData1);
		
		projectGuiUtil.createLabel(compLabel).setImage(swtResources.getImage(R.person_wal));
		projectGuiUtil.createLabel(compLabel,SWT.NONE,Messages.visitor_number).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Three columns: createTextPair puts the grade label in the first column across two rows,
		// and a caption and a field in the other two columns of each row.
		Composite typelistComp = new Composite(bottom,SWT.NONE);
		typelistComp.setLayout(new GridLayout(3, false));
		typelistComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//正常聊天对话：
		Text[] normalTexts = createTextPair(typelistComp, Messages.visitor_dialogtype_normal);
		normalCountText = normalTexts[0];
		normalServerCountText = normalTexts[1];
		projectGuiUtil.createHSeparator(typelistComp,4);
		//优质会话：
		Text[] goodTexts = createTextPair(typelistComp, Messages.visitor_dialogtype_good);
		goodCountText = goodTexts[0];
		goodServerCountText = goodTexts[1];
		projectGuiUtil.createHSeparator(typelistComp,4);
		//优秀会话：
		Text[] betterTexts = createTextPair(typelistComp, Messages.visitor_dialogtype_better);
		betterCountText = betterTexts[0];
		betterServerCountText = betterTexts[1];
		projectGuiUtil.createHSeparator(typelistComp,4);
	
		//按钮
		this.createButtonBar(this, Messages.base_ok, Messages.base_default, Messages.base_cancel);
		// Must follow the three createTextPair calls, since loadData writes into the fields they
		// return.
		this.loadData(historyCtrl.getDialogQualitySetForm());
	}
	
	//生成一个标签+数量框+服务器数量框
	private Text[] createTextPair(Composite parent,String labelStr) {
		// Index 0 is the count field and index 1 the server count field; the callers above rely on
		// this order.
		Text[] texts = new Text[2];
		
		Label label  = projectGuiUtil.createLabel(parent,SWT.NONE," "+labelStr);
		GridData labelData = new GridData(135,SWT.DEFAULT);
		labelData.verticalSpan=2;//占两行
		label.setLayoutData(labelData);
		
		// With the grade label holding column one for both rows, this caption and the next field
		// fill row one, and the server caption and its field fill row two.
		projectGuiUtil.createLabel(parent,SWT.NONE, Messages.visitor_send_count1+"：");
		
		texts[0] = projectGuiUtil.createText(parent,SWT.BORDER,4,null);
		texts[0].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		texts[0].setBackground(swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(texts[0], 4);
		
		projectGuiUtil.createLabel(parent,SWT.NONE, Messages.visitor_send_countserver1+"：");
		
		texts[1] = projectGuiUtil.createText(parent,SWT.BORDER,4,null);
		texts[1].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		texts[1].setBackground(swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(texts[1], 4);
		
		return texts;
	}
	
	/**
	 * A null count is shown as "0"; any other value is written as its decimal string.
	 */
	private String toText(Integer count) {
		if(count != null && !"".equals(count)) return String.valueOf(count);
		return "0";
	}
	
	/**
	 * Six columns: a filling margin label on each side centres the buttons, and each of the three
	 * buttons is added only when its label text is non-null and non-empty, so fewer columns may be
	 * used.
	 */
	protected Composite createButtonBar(Composite parent,String okType,String defaultType,String cancelType){
		Composite buttonComp = new Composite(parent,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint=36;
		buttonComp.setLayoutData(gridData);
		GridLayout layout = new GridLayout(6, false);
		buttonComp.setLayout(layout);
		
		//marginLabel
		Label marginLabel = projectGuiUtil.createLabel(buttonComp);
		marginLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		if(okType != null && !"".equals(okType)){
			//初始化按钮
			final KSArrowBtn buttonLabson = new KSArrowBtn(buttonComp, SWT.NONE);
			buttonLabson.setLabel(okType);
			buttonLabson.setHitArea(null);
			buttonLabson.setForeground(swtResources.getColor(R.color_black));
			buttonLabson.initImageWithFrames(R.auto_btn,5,new Listener() {
				public void handleEvent(Event event) {
					saveOrUpate();//保存新的会话设置
				}
			});
			// The cast requires the button to already carry GridData layout data.
			GridData gridData2 = (GridData)buttonLabson.getLayoutData();
			gridData2.verticalIndent = 3;
		}
		if(defaultType != null && !"".equals(defaultType)){
			//初始化按钮
			final KSArrowBtn buttonLabson = new KSArrowBtn(buttonComp, SWT.NONE);
			buttonLabson.setLabel(defaultType);
			buttonLabson.setHitArea(null);
			buttonLabson.setForeground(swtResources.getColor(R.color_black));
			buttonLabson.initImageWithFrames(R.auto_btn,5,new Listener() {
				public void handleEvent(Event event) {
					//设置为默认
					openSettings();
				}
			});
			GridData gridData2 = (GridData)buttonLabson.getLayoutData();
			gridData2.verticalIndent = 3;
		}
		if(cancelType != null && !"".equals(cancelType)){
			//初始化按钮
			final KSArrowBtn buttonLabson = new KSArrowBtn(buttonComp, SWT.NONE);
			buttonLabson.setLabel(cancelType);
			buttonLabson.setHitArea(null);
			buttonLabson.setForeground(swtResources.getColor(R.color_black));
			buttonLabson.initImageWithFrames(R.auto_btn,5,new Listener() {
				public void handleEvent(Event event) {
					//取消窗口
					installShell.close();
				}
			});
			GridData gridData2 = (GridData)buttonLabson.getLayoutData();
			gridData2.verticalIndent = 3;
		}
		
		//marginLabel
		Label marginLabel2 = projectGuiUtil.createLabel(buttonComp);
		marginLabel2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		return buttonComp;
	}
	
	@Override
	public void loadData(Object object) {
		CcDialogQualitySetForm dialogQualitySet = (CcDialogQualitySetForm)object;
		if(dialogQualitySet==null){
			form = new CcDialogQualitySetForm();
		}else{
			form = dialogQualitySet;
		}
		
		normalCountText.setText(toText(form.getNormalCs()));
		normalServerCountText.setText(toText(form.getNormalCus()));
		
		goodCountText.setText(toText(form.getGoodCs()));
		goodServerCountText.setText(toText(form.getGoodCus()));
		
		betterCountText.setText(toText(form.getBetterCs()));
		betterServerCountText.setText(toText(form.getBetterCus()));
	}
	
	//设置为默认
	private void openSettings() {
		// Passes the shell, the owning dialog and this panel itself to the controller's
		// restoreDefaultQuality.
		historyCtrl.restoreDefaultQuality(this.getShell(),installShell,DialogueCustomValid.this);
	}
	
	@Override
	public boolean saveOrUpate() {
		historyCtrl.saveQualitySet(this.getShell(),installShell,getForm());
		return true;
	}

	/**
	 * Writes the six trimmed field texts, each converted by KSUtil.getInt, into the loaded form,
	 * or into a new one if none was loaded; the same instance is changed in place and returned on
	 * every call.
	 */
	public CcDialogQualitySetForm getForm() {
		if(form==null)form = new CcDialogQualitySetForm();
		form.setNormalCs(KSUtil.getInt(normalCountText.getText().trim()));
		form.setNormalCus(KSUtil.getInt(normalServerCountText.getText().trim()));
		form.setGoodCs(KSUtil.getInt(goodCountText.getText().trim()));
		form.setGoodCus(KSUtil.getInt(goodServerCountText.getText().trim()));
		form.setBetterCs(KSUtil.getInt(betterCountText.getText().trim()));
		form.setBetterCus(KSUtil.getInt(betterServerCountText.getText().trim()));
		
		return form;
	}
}
