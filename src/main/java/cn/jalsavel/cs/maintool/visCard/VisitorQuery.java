/*
 * Builds an advanced query dialog for visitor cards whose fields come from the column definitions
 * held in local memory, then turns the user's input back into the shared query form. createContent
 * lays out one label-and-input pair for each column that is both shown on forms and marked
 * queryable, choosing the widget from the column's form type, and then fills the widgets from the
 * current form through fillFormValues. On confirm, saveOrUpate collects widget values into a fresh
 * form, copies it over the caller's form object and asks the card controller to reload; onCancel
 * resets every widget to a blank form. Check box column names gathered while building are needed
 * by both fill paths to split stored comma-joined values.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.widgets.KSCheckCombo;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.query.OCVisitorCardAdvQueryForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.BooleanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class VisitorQuery extends LeaveWordDialog{
	
	/**
	 * The caller's query form: read to prefill the widgets and overwritten in place when the query
	 * is confirmed, so the caller sees the new criteria through the same object.
	 */
	private OCVisitorCardAdvQueryForm advQueryForm;
	
	private VisitorCardCtrl visitorCardCtrl;
	
	private Composite queryComposite;
	
	/**
	 * Names of form type 4 (check box group) columns, collected during createContent;
	 * fillFormValues and onCancel need it filled first to know which stored values to split into
	 * lists.
	 */
	private List<String> multiValueColNames = new ArrayList<>();
	private KsComboTree cusTypeTree;
	/**
	 * Holds the check combo of the last form type 5 column built; each such column replaces the
	 * reference.
	 */
	private KSCheckCombo checkCombo;
	
	public VisitorQuery(Shell parentShell,OCVisitorCardAdvQueryForm advQueryForm, VisitorCardCtrl visitorCardCtrl){
		super(parentShell);
		this.visitorCardCtrl = visitorCardCtrl;
		this.advQueryForm = advQueryForm;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.base_advquery);
	}

	@Override
	public void createContent(Composite parent) {
		setCompactTitle(Messages.base_advquery);
		queryComposite = new Composite(parent,SWT.NONE);
		queryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Five columns hold two label-and-input pairs with a 20-pixel spacer between them.
		GridLayout queryLayout = new GridLayout(5, false);
		queryLayout.marginTop = 10;
		queryLayout.marginLeft = 20;
		queryLayout.marginRight = 20;
		queryLayout.verticalSpacing = 7;
		queryLayout.marginBottom = 10;
		queryComposite.setLayout(queryLayout);
		
		LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		List<McVisitorCardColumnForm> colForms = memoryService.getVisitorCardColumns();
		List<McVisitorCardColumnSubForm> colSubForms = memoryService.getVisitorCardColumnSubs();
		int i=1;
		for(McVisitorCardColumnForm colForm : colForms){
			// Columns are skipped unless both the display flag and the query flag are true; a null
			// flag counts as false.
			if(!BooleanUtils.isTrue(colForm.getIfDisForm()) || !BooleanUtils.isTrue(colForm.getIfQuery())) continue;
			// Counter i is 1-based and only advances for shown fields, so every even-numbered
			// field gets a spacer before it. Example: fields A, B, C give A, spacer, B on the
			// first row and C on the second.
			if(i%2==0) frameUtil.createSpacer(queryComposite, 20);
			addQueryField(colForm, colSubForms);
			i++;
		}
		// After an odd number of fields i ends even, so a closing spacer follows the lone last
		// pair; with A, B, C above, i is 4 here and one spacer is added.
		if(i%2==0){
			frameUtil.createSpacer(queryComposite, 20);
			i++;
		}
		//生成底部按钮
		createStatusButtonBar(parent, Messages.base_ok, Messages.base_clear, Messages.base_cancel);
		// Must run after all fields are built, since it relies on the widgets and on
		// multiValueColNames being filled.
		fillFormValues(); //填充表单
		addKeyListenerRecursive(parent);
	}
	
	private void addQueryField(McVisitorCardColumnForm colForm, List<McVisitorCardColumnSubForm> colSubForms) {
		// Every branch adds exactly two cells to the five-column grid, a right-aligned label and
		// one input, which keeps the spacer arithmetic in createContent valid.
		int widthHint = 210;
		// Form types 0 and 1 both produce a plain bordered text box sized by the column length and
		// named by the column name.
		if(NumberUtils.isEqualsInt(colForm.getFormType(), 0)){
			GridData valuegd = new GridData(GridData.FILL_HORIZONTAL);
			valuegd.widthHint = widthHint;
			projectGuiUtil.createRightLabel(queryComposite, KSUtil.getString(colForm.getDisName()) + "：");
			Text inputText = projectGuiUtil.createText(queryComposite, SWT.BORDER, colForm.getColLen(), colForm.getColName());
			inputText.setLayoutData(valuegd);
			inputText.setBackground(swtResources.getColor(R.color_white));
		}else if(NumberUtils.isEqualsInt(colForm.getFormType(), 1)){
			GridData valuegd = new GridData(GridData.FILL_HORIZONTAL);
			valuegd.widthHint = widthHint;
			projectGuiUtil.createRightLabel(queryComposite, KSUtil.getString(colForm.getDisName()) + "：");
			Text inputText = projectGuiUtil.createText(queryComposite, SWT.BORDER, colForm.getColLen(), colForm.getColName());
			inputText.setBackground(swtResources.getColor(R.color_white));
			inputText.setLayoutData(valuegd);
		}else if(NumberUtils.isEqualsInt(colForm.getFormType(), 2)){
			// The cusType column becomes a client type tree instead of a drop-down, and
			// saveOrUpate reads its value straight from the tree.
			if("cusType".equals(colForm.getColName())){ //如果为cusType列，转换成树选择
				GridData valuegd = new GridData(GridData.FILL_HORIZONTAL);
				valuegd.widthHint = widthHint;
				valuegd.heightHint = 17;
				projectGuiUtil.createRightLabel(queryComposite, Messages.cust_type + "：");
				cusTypeTree = new KsComboTree(queryComposite, SWT.BORDER){
					@Override
					protected void fillTree(Tree tree) {
						reloadClientTypes();
					}
				};
				cusTypeTree.setLayoutData(valuegd);
				
				// Client types with delete status 1 are left out; a null status keeps the type.
				List<CrmClientTypeForm> clientTypes = visitorCardCtrl.memoryService.getClientTypes()
						.stream().filter(o->Objects.isNull(o.getDelStatus()) || o.getDelStatus().intValue() != 1)
						.collect(Collectors.toList());
				if(clientTypes!=null){
					cusTypeTree.loadClientTypes(clientTypes, true, 3);
					Integer cusType = advQueryForm.getCusType();
					// The selection is taken from the caller's form, so the dialog opens showing
					// the type already in the query.
					cusTypeTree.setSelectionPending(true);
					cusTypeTree.setSelectedTypeId(cusType);
				}
			}else{ //下拉框
				GridData valuegd = new GridData(GridData.FILL_HORIZONTAL);
				valuegd.widthHint = widthHint;
				projectGuiUtil.createRightLabel(queryComposite, KSUtil.getString(colForm.getDisName()) + "：");
				Combo valueCombo = projectGuiUtil.createCombo(queryComposite);
				valueCombo.setLayoutData(valuegd);
				valueCombo.setBackground(swtResources.getColor(R.color_white));
				// Index 0 is the All entry mapped to an empty value; each matching sub option then
				// takes the next index, so item n's value sits under data key n. Example: options
				// X and Y become items 1 and 2 with their sub values under keys "1" and "2".
				int j = 1; // 第一个选项默认为空
				valueCombo.add(Messages.base_all);
				valueCombo.setData("0", "");
				for(McVisitorCardColumnSubForm colSubForm : colSubForms){
					if(colSubForm.getColId().equals(colForm.getColId())){
						valueCombo.add(KSUtil.getString(colSubForm.getSubName()));
						valueCombo.setData(j+"", colSubForm.getSubValue());
						j++;
					}
				}
				this.setNameData(valueCombo, colForm.getColName());
			}
		}else if(NumberUtils.isEqualsInt(colForm.getFormType(), 3)){
			projectGuiUtil.createRightLabel(queryComposite, KSUtil.getString(colForm.getDisName()) + "：");
			Composite valueComposite = new Composite(queryComposite,SWT.NONE);
			GridData valuegd = new GridData(GridData.FILL_HORIZONTAL);
			valuegd.widthHint = widthHint;
			valueComposite.setLayoutData(valuegd);
			valueComposite.setLayout(new RowLayout());
			// One radio button per sub option of this column; all share the column name and each
			// carries its own sub value.
			for(McVisitorCardColumnSubForm colSubForm : colSubForms){
				if(colSubForm.getColId().equals(colForm.getColId())){
					Button subButton = projectGuiUtil.createButton(valueComposite,  SWT.RADIO, KSUtil.getString(colSubForm.getSubName()), null);
					this.setNameData(subButton, colForm.getColName());
					this.setValueData(subButton, colSubForm.getSubValue());
				}
			}
		}else if(NumberUtils.isEqualsInt(colForm.getFormType(), 4)){
			GridData valuegd = new GridData(GridData.FILL_HORIZONTAL);
			valuegd.widthHint = widthHint;
			projectGuiUtil.createRightLabel(queryComposite, KSUtil.getString(colForm.getDisName()) + "：");
			Composite valueComposite = new Composite(queryComposite,SWT.NONE);
			valueComposite.setLayoutData(valuegd);
			valueComposite.setLayout(new RowLayout());
			String colName = colForm.getColName();
			// Recorded so stored values for this column are split into lists before the widgets
			// are filled.
			multiValueColNames.add(colName);
			for(McVisitorCardColumnSubForm colSubForm : colSubForms){
				if(colSubForm.getColId().equals(colForm.getColId())){
					Button subButton = projectGuiUtil.createButton(valueComposite, SWT.CHECK, KSUtil.getString(colSubForm.getSubName()), null);
					subButton.setText(KSUtil.getString(colSubForm.getSubName()));
					this.setNameData(subButton, colName);
					this.setValueData(subButton, colSubForm.getSubValue());
				}
			}
		}else if(NumberUtils.isEqualsInt(colForm.getFormType(), 5)){
			projectGuiUtil.createRightLabel(queryComposite, KSUtil.getString(colForm.getDisName()) + "：");
			checkCombo = new KSCheckCombo(queryComposite, SWT.READ_ONLY|SWT.BORDER);
			checkCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			String colName = colForm.getColName();
			checkCombo.setFieldName(colName);
			for(McVisitorCardColumnSubForm colSubForm : colSubForms){
				if(colSubForm.getColId().equals(colForm.getColId())) {
					checkCombo.addItem(KSUtil.getString(colSubForm.getSubName()), colSubForm.getSubValue());
				}
			}
		}
	}
	
	/**
	 * Stores the value a choice control stands for under KS.VALUE; null or disposed controls are
	 * ignored, as in setNameData, which tags the column name under KS.NAME.
	 */
	private void setValueData(Control control,String value){
		if(control==null || control.isDisposed()) return;
		control.setData(KS.VALUE, value);
	}
	
	private void setNameData(Control control,String name){
		if(control==null || control.isDisposed()) return;
		control.setData(KS.NAME, name);
	}
	

	/**
	 * Converts the caller's form to a map and pushes it into the widgets; does nothing when no
	 * form was given.
	 */
	public void fillFormValues() {
		if(advQueryForm!=null){
			Map<String,Object> valuesMap = KSUtil.setBean2Map(advQueryForm);
			if (multiValueColNames!=null && multiValueColNames.size()>0) {
				for (String multiValueColName : multiValueColNames) {
					if (KSUtil.isNotEmpty(multiValueColName)) {
						String value = (String)valuesMap.get(multiValueColName);
						if (KSUtil.isNotEmpty(value)) {
							// A check box column holds its picks as one comma-separated string,
							// e.g. "2,5" becomes ["2","5"] so each box can be matched; empty
							// values are left as they are.
							valuesMap.put(multiValueColName, Arrays.asList(value.split(",")));
						}
					}
				}
			}
			frameUtil.fillValues(queryComposite, valuesMap);
		}

	}

	//立即搜索
	@Override
	public boolean saveOrUpate() {
		// The new criteria are built from scratch, so fields left empty become empty in the result
		// rather than keeping old values; only paging is carried over.
		Map<String,Object> valuesMap = new HashMap<String, Object>();
		frameUtil.collectValues(queryComposite, valuesMap);
		
		OCVisitorCardAdvQueryForm advQueryForm2 = new OCVisitorCardAdvQueryForm();
		advQueryForm2.setPageNO(advQueryForm.getPageNO());
		advQueryForm2.setMaxSize(advQueryForm.getMaxSize());
		// Collection values, which come from check box groups, are turned back into one string by
		// KSUtil.list2String before being set on the form.
		SWTUtil.map2Bean(valuesMap, advQueryForm2, new SWTUtil.Map2BeanListTranslate(){
			@Override
			public Object translate(Collection collection) {
				return KSUtil.list2String((List<String>) collection);
			}
		});
		// The tree's selected id is written directly, overriding whatever the map gave for
		// cusType.
		if (cusTypeTree!=null) {
			advQueryForm2.setCusType(KSUtil.getInteger(cusTypeTree.getSelectedTypeId()));
		}
		
		try {
			// cusType, sex and siteId are captured before the bean copy and written back directly
			// afterwards, so these Integer fields keep their exact values, null included, whatever
			// conversion copyProperties applies.
			Integer cusType = advQueryForm2.getCusType();
			Integer sex = advQueryForm2.getSex();
			Integer siteId = advQueryForm2.getSiteId();
			boolean changeAddtime = false;
			// copyProperties receives a placeholder date when none was chosen; the flag then
			// resets addtime on the target so the query still carries a null addtime.
			if (advQueryForm2.getAddtime() == null) {
				advQueryForm2.setAddtime(new Date());
				changeAddtime = true;
			}
			// Destination comes first: the caller's form is overwritten from the new one, after
			// which the card controller reloads its data.
			BeanUtils.copyProperties(advQueryForm, advQueryForm2);
			if (changeAddtime) {
				advQueryForm.setAddtime(null);
			}
			advQueryForm.setCusType(cusType);
			advQueryForm.setSex(sex);
			advQueryForm.setSiteId(siteId);
			visitorCardCtrl.loadCardData();
		} catch (Exception e) {
			PrintInfoUtil.print("",e);
		}
		
		// Any failure above is only logged; the dialog still closes and reports success.
		close();
		return true;
	}

	@Override
	public void onCancel() {
		// Resets the widgets to a blank form without closing, using the same list splitting as
		// fillFormValues; the caller's form stays unchanged until a later confirm.
		OCVisitorCardAdvQueryForm nullForm = new OCVisitorCardAdvQueryForm();
		//表单清空。显示全部。
		nullForm.setCusType(null);
		Map<String,Object> valuesMap = KSUtil.setBean2Map(nullForm);
		if (multiValueColNames!=null && multiValueColNames.size()>0) {
			for (String multiValueColName : multiValueColNames) {
				if (KSUtil.isNotEmpty(multiValueColName)) {
					String value = (String)valuesMap.get(multiValueColName);
					if (KSUtil.isNotEmpty(value)) {
						valuesMap.put(multiValueColName, Arrays.asList(value.split(",")));
					}
				}
			}
		}
		frameUtil.fillValues(queryComposite, valuesMap);
		if (cusTypeTree!=null) {
			// The tree is cleared separately, with null meaning no type chosen.
			cusTypeTree.setSelectedTypeId(null);
		}
	}

}
