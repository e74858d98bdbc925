/*
 * Shows a dialog that asks the server (via the controller, query id "hongmai_getCalpduInsertInfo")
 * for a notice text and a list of field definitions, and builds one labelled input for each
 * definition. Each input is a text box, text area, read-only combo, radio group or checkbox group.
 * Building a label also records required fields and "at least one of" groups in requiredForms, and
 * each checkbox group records its column in colNames. saveOrUpate reads those two lists after
 * gathering every widget value into formValues. It splits checkbox values into lists, checks the
 * required rules, and closes the dialog only when they pass. Callers then read the result through
 * getFormValues.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.managecenter.HMCalpduInsertInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 入库宏脉对话框
 */
public class KSMacropulseEdite extends KSFrameDialog {
	
	/**
	 * Supplies queryData for initData; it must be set by the constructor before the content is
	 * built, because createInnerContent ends by calling initData.
	 */
	private SaveCardBaseCtrl ctrl;
	
	private KSScrollComposite scrollComposite;
	
	private Composite contentComposite;
	
	private StyledText noticeText;
	
	private Composite rootComposite;
	
	/**
	 * Column names of checkbox groups only; saveOrUpate turns their collected comma-joined value
	 * into a list.
	 */
	private List<String> colNames = new ArrayList<>();
	
	/**
	 * Fields whose label got a star, keyed by column name; insertion order keeps validation in
	 * display order, so the first failing field in the dialog is the one reported.
	 */
	private LinkedHashMap<String, HMCalpduInsertInfoForm> requiredForms = new LinkedHashMap<>();
	
	private String currentKey;
	
	//记录表单值
	private Map<String, Object> formValues;
	

	/**
	 * The controller is kept for the data query.
	 */
	public KSMacropulseEdite(Shell shell, SaveCardBaseCtrl ctrl) {
		super(shell);
		this.ctrl= ctrl;
	}

	/**
	 * Builds a one-column root holding the notice text on top and a scrolling two-column area
	 * below, then adds the button bar and starts loading data; initData needs contentComposite to
	 * exist before results arrive.
	 */
	@Override
	public void createInnerContent(Composite composite) {
		setCompactTitle("入库宏脉");
		rootComposite = new Composite(composite, SWT.NONE);
	    rootComposite.setBackground(swtResources.getColor(1));
	    rootComposite.setBackgroundMode(SWT.INHERIT_FORCE);
	    rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = frameUtil.createGridLayout(1, false);
		rootComposite.setLayout(layout);
		
		noticeText = projectGuiUtil.createStyledText(rootComposite, "");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 20;
		data.verticalIndent = 15;
		noticeText.setLayoutData(data);
		
		// A FillLayout wrapper lets the scroll composite take all the remaining space of the root
		// grid cell.
		Composite compositeTemp = new Composite(rootComposite, SWT.NONE);
		compositeTemp.setLayoutData(new GridData(GridData.FILL_BOTH));
		compositeTemp.setLayout(new FillLayout());
		
		scrollComposite = new KSScrollComposite(compositeTemp);
		contentComposite = scrollComposite.getContent();
		// Two columns: each form field is its own cell, so fields flow two per row.
		GridLayout layoutTemp = frameUtil.createGridLayout(2, false);
		layoutTemp.marginTop = 10;
		layoutTemp.marginLeft = 20;
		layoutTemp.verticalSpacing = 3;
		layoutTemp.marginRight = 20;
		layoutTemp.horizontalSpacing = 5;
		contentComposite.setLayout(layoutTemp);
		
		//渲染按钮
		createDefaultButtonBar(composite);
		
		// Loading starts only after every container exists, because the result callback writes
		// into noticeText and contentComposite.
		initData();
	}
	
	@Override
	public void initData () {
		String sqlId = "hongmai_getCalpduInsertInfo";
		HashMap<String,Object> params = new HashMap<String, Object>();
		setProgressVisible(true);
		ctrl.queryData(sqlId, params, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object data) {
				try {
					// The result is expected to be a map with "noticeInfo" and "insertInfo"; any
					// cast or widget error is caught and printed below, leaving the dialog with
					// whatever was built so far.
					Map<String,Object> resultMap = (Map<String, Object>) data;
					//提示信息
					String noticeInfo = KSUtil.getString(resultMap.get("noticeInfo"));
					noticeText.setText(noticeInfo);
					
					//生成表单
					List<HMCalpduInsertInfoForm> formList = (List<HMCalpduInsertInfoForm>) resultMap.get("insertInfo");
					// With no "insertInfo" list, only the notice is shown and saving has nothing
					// to validate.
					if (formList != null) {
						addFormItems(formList);
					}
					
				} catch (Exception e) {
					PrintInfoUtil.print("宏脉数据推送选择", e);
				}
			}
		});
	}
	
	/**
	 * 追加表单项
	 */
	private void addFormItems (List<HMCalpduInsertInfoForm> formList) {
		// Each definition gets its own one-column composite, so its label sits above its input
		// inside one cell of the two-column content grid.
		for (HMCalpduInsertInfoForm form : formList) {
			Composite item = new Composite(contentComposite, SWT.NONE);
			item.setLayout(new GridLayout(1, false));
			item.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			addFormItem(item, form);
		}
		// Layout and scroll sizes are refreshed once after all items are added, so the scroll area
		// learns the new content height.
		contentComposite.layout();
		scrollComposite.refreshLayout();
	}
	
	/**
	 * 追加表单项
	 */
	private void addFormItem (Composite composite, HMCalpduInsertInfoForm form) {
		// Null entries still leave the empty item composite created by the caller.
		if (form == null) {
			return;
		}
		//表单类型
		int formType = form.getFormType();
		// The type code selects the widget; codes outside 0–4 add nothing, leaving an empty cell.
		switch (formType) {
		case 0://文本框
			addTextItem(composite, form, 0);
			break;
		case 1://多行文本框
			addTextItem(composite, form, 1);
			break;
		case 2://下拉列表
			addSelectItem(composite, form);
			break;
		case 3://单选框
			addRadioGroup(composite, form);
			break;
		case 4://多选框
			addCheckboxGroup(composite, form);
			break;
		// Unknown types are ignored silently.
		default:
			break;
		}
	}
	
	/**
	 * 添加多选框表单
	 */
	private void addCheckboxGroup (Composite composite, HMCalpduInsertInfoForm form) {
		//添加label
		addLabel(composite, form, form.getDisName());
		
		//添加按钮
		Composite checkBoxComp = new Composite(composite, SWT.NONE);
		checkBoxComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		checkBoxComp.setLayout(new RowLayout());
		// With no options, the label still appears but the column is not added to colNames, so its
		// value is not split.
		List<McVisitorCardColumnSubForm> values = form.getValues();
		if (values != null && values.size() > 0) {
			// Registering the column here makes saveOrUpate convert its value, e.g. "x,y" into the
			// list [x, y].
			String colName = form.getColName();
			colNames.add(colName);
			for (McVisitorCardColumnSubForm subForm : values) {
				Button button = projectGuiUtil.createButton(checkBoxComp, SWT.CHECK);
				//显示的文字
				button.setText(KSUtil.getString(subForm.getSubName()));
				//存放字段名
				button.setData(KS.NAME, form.getColName());
				//如果是默认值，选中
				String defVal = form.getDefVal();
				String subName = subForm.getSubName();
				// The default is compared with the display name, not the stored value, so defVal
				// "Yes" checks the box whose label is "Yes".
				if (KSUtil.isNotEmpty(defVal) && defVal.equals(subName)) {
					button.setSelection(true);
					button.redraw();
				}
				//放入实际的值
				button.setData(KS.VALUE, subForm.getSubValue());
			}
		}
	}
	
	/**
	 * 添加单选框表单
	 */
	private void addRadioGroup (Composite composite, HMCalpduInsertInfoForm form) {
		//添加label
		addLabel(composite, form, form.getDisName());
		
		//添加按钮
		Composite checkBoxComp = new Composite(composite, SWT.NONE);
		checkBoxComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		checkBoxComp.setLayout(new RowLayout());
		List<McVisitorCardColumnSubForm> values = form.getValues();
		// Radio columns are not added to colNames, so their collected value stays a single string.
		if (values != null && values.size() > 0) {
			for (McVisitorCardColumnSubForm subForm : values) {
				Button button = projectGuiUtil.createButton(checkBoxComp, SWT.RADIO);
				//显示的文字
				button.setText(KSUtil.getString(subForm.getSubName()));
				//存放字段名
				button.setData(KS.NAME, form.getColName());
				//如果是默认值，选中
				String defVal = form.getDefVal();
				String subName = subForm.getSubName();
				if (KSUtil.isNotEmpty(defVal) && defVal.equals(subName)) {
					button.setSelection(true);
					button.redraw();
				}
				//放入实际的值
				button.setData(KS.VALUE, subForm.getSubValue());
			}
		}
	}
	
	/**
	 * 添加标签，必填项前画星号
	 */
	private void addLabel (Composite composite, final HMCalpduInsertInfoForm form, String text) {
		// The leading space leaves room at the left edge for the star painted below.
		CLabel label = projectGuiUtil.createCLabel(composite, SWT.RIGHT, " " + text);
		
		// A field gets a star if it is required on its own, or if its column appears in its
		// requiredOne comma list.
		boolean isRequired = NumberUtils.object2boolean(form.getIsRequired());
		// Membership test on a comma list: requiredOne "a,b" becomes ",a,b,", which contains ",b,",
		// so column b belongs to the group.
		final String requiredList = "," + KSUtil.getString(form.getRequiredOne()) + ",";
		final String colKey = "," + KSUtil.getString(form.getColName()) + ",";
		// Wrapping both strings in commas makes the test match whole names only: requiredOne
		// "ab,c" with column "a" gives ",ab,c," and ",a,", which does not match.
		if (isRequired || requiredList.indexOf(colKey) >= 0) {
			requiredForms.put(form.getColName(), form);
			// The star is painted on each repaint, so it survives resizes and redraws of the
			// label.
			label.addPaintListener(new PaintListener(){
				@Override
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Color foreground = gc.getForeground();
					// Group membership wins over plain required: a field in a group is starred
					// blue even if it is also required, and red is used only for fields that are
					// required alone.
					if (requiredList.indexOf(colKey) >= 0) {
						//蓝色
						gc.setForeground(swtResources.getColor(R.color_blue));
					}else{
						//红色
						gc.setForeground(swtResources.getColor(R.color_red));
					}
					Rectangle r = ((CLabel)e.widget).getClientArea();
					String starStr = "*";
					Point qqSize = gc.stringExtent(starStr);
					// Centres the star vertically; for a client height of 24 and a star height of
					// 16 it is drawn at y = 4, two pixels from the left.
					gc.drawString(starStr, 2, (r.height - qqSize.y) / 2, true);
					// Restores the GC colour so the label's own text is not drawn in blue or red.
					gc.setForeground(foreground);
				}
			});
		}
	}
	
	/**
	 * 文字文本框表单
	 */
	private void addTextItem (Composite composite, HMCalpduInsertInfoForm form, int type) {
		//添加标签
		addLabel(composite, form, form.getDisName());
		
		// Both variants pass the column length and name to createText; type values other than 0 or
		// 1 add only the label.
		if (type == 1) {//多行文本框
			Text text = projectGuiUtil.createText(composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP, form.getColLen(), form.getColName());
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = 50;
			data.widthHint = 125;
			text.setLayoutData(data);
		}else if (type == 0){//单行文本框
			Text text = projectGuiUtil.createText(composite, SWT.BORDER, form.getColLen(), form.getColName());
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.widthHint = 125;
			text.setLayoutData(data);
		}
	}
	
	/**
	 * 追加下拉列表表单
	 */
	private void addSelectItem (Composite composite, HMCalpduInsertInfoForm form) {
		addLabel(composite, form, form.getDisName());
		
		// Read-only, so the user can only pick one of the listed options.
		Combo combo = projectGuiUtil.createCombo(composite, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 125;
		combo.setLayoutData(data);
		combo.setData(KS.NAME, form.getColName());
		
		List<McVisitorCardColumnSubForm> values = form.getValues();
		if (values != null && values.size() > 0) {
			int num = 0;
			for (McVisitorCardColumnSubForm subForm : values) {
				combo.add(KSUtil.getString(subForm.getSubName()));
				// Each option's real value is stored under its index as a string key ("0", "1",
				// ...), in step with the order of combo.add.
				combo.setData(String.valueOf(num), subForm.getSubValue());
				
				//如果是默认值，选中
				String defVal = form.getDefVal();
				String subName = subForm.getSubName();
				// As with the other groups, the match is on the display name; if several options
				// match, the last one stays selected.
				if (KSUtil.isNotEmpty(defVal) && defVal.equals(subName)) {
					combo.select(num);
				}
				num ++;
			}
			combo.setData(KS.NAME, form.getColName());
		}
	}
	
	/**
	 * Returns false and keeps the dialog open on the first rule that fails; on success it closes
	 * the dialog and leaves the values in formValues.
	 */
	@Override
	public boolean saveOrUpate() {
		// Clearing the old map also empties any map a caller obtained earlier from getFormValues,
		// since that is the same object.
		if (formValues != null) {
			formValues.clear();
		}
		//获取列表值
		formValues = new HashMap<String, Object>();
		// Gathers every input under contentComposite into the map by column name.
		frameUtil.collectFormData(contentComposite, formValues);
		if (colNames != null && colNames.size() > 0) {
			for (String colName : colNames) {
				if (KSUtil.isNotEmpty(colName)) {
					String value = KSUtil.getString(formValues.get(colName));
					if (KSUtil.isNotEmpty(value)){
						// Empty checkbox values stay as they are, so the required test below still
						// sees "" or null for them.
						List<String> valueList = Arrays.asList(value.split(","));
						formValues.put(colName, valueList);
					}
				}
			}
		}
		if (requiredForms != null && requiredForms.size() > 0) {
			// Each starred field is checked in display order, and the first failure ends the save.
			for (Map.Entry<String, HMCalpduInsertInfoForm> fentry : requiredForms.entrySet()) {
				HMCalpduInsertInfoForm form = fentry.getValue();
				// Required fields fail only when their value is missing or the empty string; a
				// checkbox value already turned into a list passes.
				if (NumberUtils.object2boolean(form.getIsRequired())) {
					Object key = fentry.getKey();
					Object value = formValues.get(key);
					// Shows the required message for that field's display name and stops before
					// closing.
					if(value == null || "".equals(value)) {
						//打印校验效果
						addHintTip(rootComposite, KSValidateDialog.requiredMessage(form.getDisName()));
						return false;
					}
				}else{
					// Fields starred only for a group check whether any column named in their
					// requiredOne list has a value.
					String requiredList = KSUtil.getString(form.getRequiredOne());
					String compareReqi = "," + requiredList;
					String colKey = "," + KSUtil.getString(form.getColName());
					boolean hasInput = false;
					StringBuffer allDisNames = new StringBuffer();
					if (compareReqi.indexOf(colKey) >= 0) {
						String[] requiredKeys = requiredList.split(",");
						if (requiredKeys != null) {
							// Keys are walked in list order, and the walk stops at the first one
							// with input. For requiredOne "a,b" with both empty, the names of a
							// and b are collected; unknown keys fall back to the raw key.
							for (String key : requiredKeys) {
								Object value = formValues.get(key);
								if (allDisNames.length() > 0) {
									allDisNames.append(",");
								}
								HMCalpduInsertInfoForm keyForm = requiredForms.get(key);
								allDisNames.append(keyForm != null ? keyForm.getDisName() : key);
								// Fields that are only in the list and have no label still count,
								// because the value is looked up in formValues directly.
								if(value != null && !"".equals(value)) {
									hasInput = true;
									break;
								}
							}
						}else{
							hasInput = true;
						}
					}else{
						hasInput = true;
					}
					// For that example the hint reads "【A,B】：至少填写一个值", using each field's display
					// name.
					if (!hasInput) {
						allDisNames.insert(0, "【").append("】：");
						allDisNames.append("至少填写一个值");
						addHintTip(rootComposite, allDisNames.toString());
						return false;
					}
				}
			}
		}
		// Reached only when every starred field passed, so callers can read getFormValues after
		// the dialog returns.
		close();
		return true;
	}

	@Override
	public void initShellLayout(Shell shell) {
		// Fixed window size of 520 by 310 pixels; longer forms scroll inside the content area.
		shell.setSize(520, 310);
	}

	public String getCurrentKey() {
		return currentKey;
	}

	/**
	 * Holds the values of the last save attempt and is null before any save; checkbox columns hold
	 * lists and the others single values.
	 */
	public Map<String, Object> getFormValues() {
		return formValues;
	}

}
