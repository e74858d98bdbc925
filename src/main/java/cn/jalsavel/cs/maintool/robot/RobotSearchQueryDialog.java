/*
 * Advanced search dialog for robot search records, bound to the query form held by a
 * RobotSearchRecordShell. Each input is tagged with a key naming a property of that form. initData
 * turns the form into a map and fills the tagged controls from it. saveOrUpate collects the
 * controls back into a map, copies it onto the same form, asks the record shell to reload and
 * closes the dialog. onCancel refills the controls from a fresh OcRobotQueryForm.
 */
package cn.jalsavel.cs.maintool.robot;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.query.OcRobotQueryForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 机器人搜索记录高级搜索
 */
public class RobotSearchQueryDialog  extends LeaveWordDialog {
	private RobotSearchRecordShell recordShell;
	
	private Composite formComposite;

	public RobotSearchQueryDialog(Shell shell, RobotSearchRecordShell recordShell) {
		super(shell);
		this.recordShell = recordShell;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(320, 300);
	}
	
	@Override
	public void createContent(Composite parentComp) {
		setCompactTitle(Messages.base_advquery);
		formComposite = new Composite(parentComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 540;
		formComposite.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 25;
		gridLayout.marginRight = 20;
		gridLayout.marginBottom = 20;
		gridLayout.verticalSpacing = 7;
		formComposite.setLayout(gridLayout);
		tagWidget(createLabeledText(formComposite, Messages.rk_vistname), "visitorName");//客户名称 
		tagWidget(createLabeledText(formComposite, Messages.rk_vistid), "visitorId");
		projectGuiUtil.createRightLabel(formComposite, Messages.rk_rsource+"：");
		Combo typeCombo = projectGuiUtil.createCombo(formComposite, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String[] ss = new String[]{Messages.rk_selfservice,Messages.rk_consulting};
		int i=0;
		typeCombo.add(Messages.base_all);
		// Data keys are the item positions as strings. Position 0, the all entry, maps to null,
		// and each later position i stores i-1; for example, the consulting entry at position 2
		// stores 1.
		typeCombo.setData(String.valueOf(i), null);
		for (String s : ss) {
			i++;
			typeCombo.add(s);
			typeCombo.setData(String.valueOf(i), i-1);
		}
		typeCombo.select(0);
		tagWidget(typeCombo, "robotType");
		
		
		projectGuiUtil.createRightLabel(formComposite, Messages.rk_searchengine+"：");
		Combo seachCombo = projectGuiUtil.createCombo(formComposite);
		seachCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		i=0;
		seachCombo.add(Messages.base_all);
		// Same scheme as the type combo: position 0 is all with null, and position i holds the key
		// of the i-th Searchs constant, labelled by looking up its lower-cased name.
		seachCombo.setData(i+"", null);
		for(CcConstant.Searchs s:CcConstant.Searchs.values()){
			i++;
			seachCombo.add(Messages.getLanguageString(KSUtil.getString(s.name()).toLowerCase().toLowerCase()));
			seachCombo.setData(i+"", s.key());
		}
		seachCombo.select(0);
		tagWidget(seachCombo, "searchEngine");
		
		tagWidget(createLabeledText(formComposite, Messages.rk_keywords), "keyword");//关键词
		tagWidget(createLabeledText(formComposite, Messages.rk_provcity), "sourceProvince");//省市
		tagWidget(createLabeledText(formComposite, Messages.rk_sourceip), "sourceIp");//来源IP
		tagWidget(createLabeledText(formComposite, Messages.rk_sourceweb), "sourceUrl");//来源网址
		
		addStatusButtonBar(parentComp, Messages.base_ok, Messages.base_clear, Messages.base_cancel);
		addKeyListenerRecursive(parentComp);
		// Runs last so every tagged control already exists when the form values are written into
		// them.
		initData();
	}
	
	/**
	 * Stores the property key under KS.NAME; a null or disposed widget is left untagged.
	 */
	private void tagWidget(Widget control, String key){
		if(control!=null && !control.isDisposed()){
			control.setData(KS.NAME, key);
		}
	}
	
	@Override
	public void initData() {
		Map map = KSUtil.setBean2Map(recordShell.getQueryForm());
		frameUtil.setControlValues(formComposite, map);
	}
	
	@Override
	public boolean saveOrUpate() {
		Map<String, Object> map = new HashMap();
		frameUtil.collectFormData(formComposite, map);
		// The collected map is copied onto the query form and the shell's initData is called only
		// when a record shell is present; the dialog closes either way.
		if(recordShell != null){
			SWTUtil.map2Bean(map, recordShell.getQueryForm());//高级查询条件map转化成查询表单
			recordShell.initData();
		}
		close();
		return true;
	}
	
	@Override
	public void onCancel() {
		// Values come from a newly constructed form, so the controls show that form's initial
		// values while the shell's own query form is left unchanged.
		Map<String, Object> map = KSUtil.setBean2Map(new OcRobotQueryForm());
		frameUtil.setControlValues(formComposite, map);
	}
	
	private Text createLabeledText(Composite parentComp, String label){
		projectGuiUtil.createRightLabel(parentComp, label+"：");
		Text text = projectGuiUtil.createText(parentComp, SWT.BORDER,100, null);
		text.setBackground(swtResources.getColor(R.color_white));
		GridData gdText = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// The fixed width hint gives every labelled text field the same width in the second
		// column.
		gdText.widthHint = 170;
		text.setLayoutData(gdText);
		return text;
	}
}
