/*
 * Builds a dialog for adding a company, whose form fields are generated at runtime from column
 * definitions returned by a server query. createInnerContent sets up a scrollable two-column grid
 * and calls initData. The initData callback turns each column into a label and input pair through
 * createControls and marks required rows with a red asterisk. If a city column created the
 * province and city combos, it then loads provinces, which in turn loads that province's cities.
 * Input controls carry a field name, and saveOrUpate gathers their values by those names, checks
 * requiredFields, and posts the company as JSON, keeping the server's reply for getCompanyInfo.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.maintool.WorkOrderCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSCheckCombo;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.job.JobCompanyInfoForm;
import cn.jalsavel.web.form.job.JobExtendedColumnForm;
import cn.jalsavel.web.form.job.JobExtendedColumnRecordForm;
import cn.jalsavel.web.form.job.JobExtendedColumnValuesForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class WorkCompany extends KSFrameDialog {
	
	/**
	 * All queries and saves go through this controller by named operation keys, with results
	 * delivered to KsCommCommandImpl callbacks.
	 */
	private WorkOrderCtrl orderCtrl;
	
	/**
	 * scrollComposite wraps contentComposite; rows are added to the content, and the scroll area
	 * must be refreshed afterwards to size its scroll range.
	 */
	private KSScrollComposite scrollComposite;
	private Composite contentComposite;
	/**
	 * Assigned only in the save callback, so it stays null until a save reply arrives.
	 */
	private JobCompanyInfoForm companyInfo;
	/**
	 * Both combos are created only for a form-type-0 column named "city"; otherwise they stay null
	 * and initData skips loadProvinces.
	 */
	private Combo provinceCombo;
	private Combo cityCombo;
	private List<String> radioColNames = new ArrayList<String>();
	/**
	 * Each entry is {display name, field name}; the field name is the key saveOrUpate looks up in
	 * the collected values, and the display name goes into the warning.
	 */
	private List<String[]> requiredFields = new ArrayList<String[]>();
	
	
	/**
	 * Width hint for every label, and also the cap on measured text width when placing the
	 * required asterisk.
	 */
	private int labelMaxWidth = 100;
	
	public WorkCompany(Shell parentShell, WorkOrderCtrl orderCtrl){
		super(parentShell);
		this.orderCtrl=orderCtrl;
	}

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle("添加公司");
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new FillLayout());

		scrollComposite = new KSScrollComposite(composite, false, SWT.V_SCROLL);
		contentComposite = scrollComposite.getContent();
		contentComposite.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes every child row share the white background.
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		// Two columns because every branch of createControls adds exactly two controls, a label
		// and then an input, so rows stay aligned.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginRight = 30;
		gridLayout.marginLeft = 10;
		gridLayout.verticalSpacing = 10;
		contentComposite.setLayout(gridLayout);

		createDefaultButtonBar(parent);
		
		// Empty hook; it runs before the column query starts.
		initExtra(); //额外初始化数据
		// Asynchronous: the fields only appear when the query callback runs.
		initData();
	}
	
	private void initExtra() {
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		// Null parameter map, so the column query is sent with no arguments.
		Map jobData = null; //参数
		setProgressVisible(true);
		orderCtrl.queryData("jobSheet_company_extendedColumn", jobData, new KsCommCommandImpl(this) {
			@Override
			public void doResult(Object bean) {
				try{
					PrintInfoUtil.print(" -查询公司自定义属性：  " + bean);
					// A result of another type fails this cast and is logged by the catch below,
					// leaving the form empty.
					List<JobExtendedColumnForm> colList = (List<JobExtendedColumnForm> ) bean;
					if(colList!=null){
						for( JobExtendedColumnForm col :  colList){
							
							Boolean isRequired = col.getIsRequired();//是否必填
							// ctrls is null for the city column, for an unknown form type and on
							// an exception, so such rows get no asterisk.
							Control[] ctrls = createControls(col, isRequired);
							if(ctrls != null) {
								// Index 0 is always the label, so the asterisk is painted beside
								// the label text.
								markRequired(ctrls[0], isRequired);
							}
						}
					}
					if(provinceCombo!=null) {
						// Only a city column creates provinceCombo, so this runs only when that
						// row exists.
						loadProvinces();
					}
					// Laying out after all rows are added lets the grid size them, and
					// refreshLayout then updates the scroll extent.
					contentComposite.layout();
					scrollComposite.refreshLayout();
				}catch (Throwable e) {
					PrintInfoUtil.print("查询公司自定义属性", e);
				}
			}
		});
	}
	@SuppressWarnings("unchecked")
	@Override
	public boolean saveOrUpate() {
		try{
			JobCompanyInfoForm bean = new JobCompanyInfoForm();
			Map<String, Object> valueMap = new HashMap<String, Object>();
			// Fills valueMap, which the rest of this method reads by the field names that were set
			// on the controls.
			frameUtil.validateControls(contentComposite, valueMap, false);
			List<JobExtendedColumnRecordForm> records = new ArrayList<JobExtendedColumnRecordForm>();
			for(String key : valueMap.keySet()) {
				Object value = valueMap.get(key);
				// Multi-select values arrive as lists and are flattened to one string. Replacing
				// the value of an existing key does not change the map's structure, so the keySet
				// loop continues safely.
				if(value instanceof Collection) {
					valueMap.put(key, KSUtil.list2String((List<String>) value));
				}
				// Only keys that parse as a number become extended-column records. These come from
				// columns with no column name, which were named by their id. For example, id 12
				// gives key "12" and a record with colId 12. Named keys are left to map2Bean.
				Long lKey = KSUtil.getLong(key);
				if(lKey != null) {  
					JobExtendedColumnRecordForm record = new JobExtendedColumnRecordForm();
					record.setColId(lKey);
					// Reads the map again so the flattened string, not the list, is stored.
					record.setValue(KSUtil.getString(valueMap.get(key)));
					records.add(record);
				}
			}
			//判断必填项
			if(requiredFields != null && requiredFields.size() > 0) {
				int count = requiredFields.size();
				for(int i = 0; i < count; i++) {
					String[] requiredName = requiredFields.get(i);
					Object val = valueMap.get(requiredName[1]);
					
					//如果为空，就返回false
					if(val == null || KSUtil.isEmpty(String.valueOf(val))) {
						KSPromptDialog.showWarning(getFrameShell(), KSValidateDialog.getRequiredMessage(requiredName[0]));
						return false;
					}
					
				}
			}
			
			
			SWTUtil.map2Bean(valueMap, bean);
			bean.setExtendedColumns(records);
			String jsonData = JSONObject.fromObject(bean).toString();
			Map jobData = new HashMap();
			jobData.put("jsonData", jsonData);
			setProgressVisible(true);
			// The save is asynchronous, so this method returns true before the server answers. An
			// exception before the call is logged and also ends in true.
			orderCtrl.saveData("jobSheet_companyAdd", jobData, new KsCommCommandImpl(this) {
				@Override
				public void doResult(Object bean) {
					PrintInfoUtil.print(" bean: " + bean);
					// Keeps the server's reply for getCompanyInfo.
					companyInfo = (JobCompanyInfoForm) bean;
					KSPromptDialog.showSaveSuccess(getFrameShell(), true);
				}
			});
		}catch(Throwable e){
			PrintInfoUtil.print("添加公司信息", e);
		}
		return true;
	}
	
	/**
	 * Appends one row to contentComposite according to the column's form type and returns {label,
	 * input}. It returns null for the city row, for an unknown type, or when an exception is
	 * caught.
	 */
	private Control[] createControls(JobExtendedColumnForm col, boolean isRequired) {
		Control[] ctrls = null;
		try{
			String customName = col.getColName();//列名
			if(NumberUtils.isEqualsInt(col.getFormType(), 0)) {//字段
				// A column named "city" becomes a province combo and a city combo in one row. It
				// is never added to requiredFields and never gets an asterisk.
				if("city".equals(customName)) {
					StyledText label = createLabel(contentComposite, "  "+col.getDisName()+"：");
					((GridData)label.getLayoutData()).horizontalIndent = 1;
					label.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NORMAL));
					Composite content = new Composite(contentComposite, SWT.NONE);
					content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					GridLayout gridLayout = frameUtil.createGridLayout(2);
					gridLayout.horizontalSpacing = 5;
					content.setLayout(gridLayout);
					
					provinceCombo = projectGuiUtil.createCombo(content);
					provinceCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					// The names "province" and "city" are the keys their selections are collected
					// under.
					setControlName(provinceCombo, "province");
					cityCombo = projectGuiUtil.createCombo(content);
					cityCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					setControlName(cityCombo, "city");
				
					provinceCombo.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							int index = provinceCombo.getSelectionIndex();
							// Each item's data is stored under its index string and holds the
							// province name. That name, not a code, is what loadCities sends.
							String provinceCode = (String) provinceCombo
									.getData(String.valueOf(index));
							loadCities(provinceCode);
							
						}
					});
				}else{
					String disName = col.getDisName();
					// With no column name, the column id as a string becomes the field name, which
					// later turns its value into an extended-column record.
					String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName ;
					ctrls = createTextField(contentComposite, disName+"：", isRequired, colName, 50);
					if(isRequired){
						requiredFields.add(new String[]{disName, colName});
					}
				}
			}else if(NumberUtils.isEqualsInt(col.getFormType(), 1)){//多行 文本
				String disName = col.getDisName();
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName ;
				ctrls = createMultiLineField(contentComposite, col.getDisName()+"：", colName, isRequired, 300);
				if(isRequired){
					requiredFields.add(new String[]{disName, colName});
				}
			}else if(NumberUtils.isEqualsInt(col.getFormType(), 2)){  //下拉框
				String disName = col.getDisName();
				// createComboField sets no field name, so setControlName below supplies it.
				ctrls = createComboField(contentComposite, disName + "：", SWT.BORDER | SWT.READ_ONLY, isRequired);
				Combo combo = (Combo) ctrls[1];
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName ; 
				setControlName(combo, colName);
				List<JobExtendedColumnValuesForm> colVals = col.getValues();
				int index = 0;
				if(colVals != null) {
					for(JobExtendedColumnValuesForm colVal : colVals ) {
						combo.add(colVal.getText());
						// Stores the text under the index string, the same pattern as the province
						// combo.
						combo.setData(String.valueOf(index), colVal.getText());
						index++;
					}
				}
				if(isRequired){
					requiredFields.add(new String[]{disName, colName});
					// Required drop-downs start on the first item so they are not empty. With no
					// values, select(0) leaves nothing selected.
					combo.select(0);
				}
			} else if (NumberUtils.isEqualsInt(col.getFormType(), 3)) {//单选
				StyledText label = createLabel(contentComposite, "  " + KSUtil.getString(col.getDisName()) + "：");
				label.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
				Composite content = new Composite(contentComposite, SWT.NONE);
				content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				content.setLayout(new RowLayout());
				List<JobExtendedColumnValuesForm> colVals = col.getValues();
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName;
				Button defaultButton = null;
				for(JobExtendedColumnValuesForm colVal : colVals ) {
					// Only values whose colId matches this column become buttons.
					if(colVal.getColId().equals(col.getColId())) {
						Button button = projectGuiUtil.createButton(content, SWT.RADIO, KSUtil.getString(colVal.getText()), null);
						if(defaultButton == null){
							defaultButton = button;
						}
						// All radio buttons share the column name, and each carries its own text
						// as the value.
						setControlName(button, colName);
						setValueData(button, KSUtil.getString(colVal.getText()));
					}
				}
				// Type 3 is never added to requiredFields; preselecting the first button is its
				// only handling of "required".
				if(defaultButton != null && isRequired){
					defaultButton.setSelection(true);
				}
				ctrls = new Control[]{label, content};
			}else if(NumberUtils.isEqualsInt(col.getFormType(), 4)) {//多选
				String disName = col.getDisName();
				StyledText label = createLabel(contentComposite, "  " + disName + "：");
				label.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
				Composite content = new Composite(contentComposite, SWT.NONE);
				content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				content.setLayout(new RowLayout());
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName;
				radioColNames.add(colName);
				
				List<JobExtendedColumnValuesForm> colVals = col.getValues();
				for (JobExtendedColumnValuesForm colVal : colVals) {
					if (colVal.getColId().equals(col.getColId())) {
						Button button = projectGuiUtil.createButton(content, SWT.CHECK, KSUtil.getString(colVal.getText()), null);
						setControlName(button, colName);
						setValueData(button, String.valueOf(colVal.getText()));
					}
				}
				ctrls = new Control[]{label, content};
				if(isRequired){
					requiredFields.add(new String[]{disName, colName});
				}
			} else if(NumberUtils.isEqualsInt(col.getFormType(), 5)) {//下拉框多选
				StyledText label = createLabel(contentComposite, "  " + KSUtil.getString(col.getDisName()) + "：");
				label.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
				KSCheckCombo checkCombo = new KSCheckCombo(contentComposite, SWT.BORDER | SWT.READ_ONLY);
				checkCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName ; 
				// KSCheckCombo takes its name through setFieldName rather than KS.NAME.
				checkCombo.setFieldName(colName);
				List<JobExtendedColumnValuesForm> colVals = col.getValues();
				for(JobExtendedColumnValuesForm colVal : colVals ) {
					if(colVal.getColId().equals(col.getColId())) {
						checkCombo.addItem(KSUtil.getString(colVal.getText()), String.valueOf(colVal.getText()));
					}
				}
				if(isRequired){
					requiredFields.add(new String[]{KSUtil.getString(col.getDisName()), colName});
				}
				ctrls = new Control[]{label, checkCombo};
			}else if(NumberUtils.isEqualsInt(col.getFormType(), 6)) {//普通日期
				StyledText label = createLabel(contentComposite, "  " + KSUtil.getString(col.getDisName()) + "：");
				label.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
				// Defaults to the current date, which is also stored under "ks_date".
				CDateTime dateTime = projectGuiUtil.createData(contentComposite, new Date());
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName ; 
				setControlName(dateTime, colName);
				ctrls = new Control[] { label, dateTime };
				dateTime.setData("ks_date", new Date());
			}else if(NumberUtils.isEqualsInt(col.getFormType(), 7)) {//普通时间
				StyledText label = createLabel(contentComposite, "  " + KSUtil.getString(col.getDisName()) + "：");
				label.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NORMAL));
				// Defaults to midnight, which is also stored under "ks_time".
				CDateTime dateTime = projectGuiUtil.createTimes(contentComposite, "00:00:00");
				String colName = KSUtil.isEmpty(customName) ? String.valueOf(col.getColId()) : customName ; 
				setControlName(dateTime, colName);
				ctrls = new Control[] { label, dateTime };
				dateTime.setData("ks_time", "00:00:00");
			}
		}catch (Exception e) {
			PrintInfoUtil.print("工单创建更多界面 显示列", e);
		}
		return ctrls;
	}
	
	private void loadProvinces() {
		Map jobData = new HashMap();
		// The province query is always made for the fixed country "中国".
		jobData.put("countryName", "中国");
		orderCtrl.queryData("nv_csi_companyInfo_provinceList", jobData, new KsCommCommandImpl(this) {
			@Override
			public void doResult(Object bean) {
				List<Map> provinceMaps = (List<Map>) bean;
				// Clearing first means a repeated load does not duplicate items.
				provinceCombo.removeAll();
				if(provinceMaps != null) {
					// j is never changed, so the first province is always selected.
					int i = 0, j = 0;
					for(Map map : provinceMaps) {
						String slName = KSUtil.getString(map.get("provinceName"));
						provinceCombo.add(slName);
						provinceCombo.setData(i + "", slName);
						i++;
					}
					provinceCombo.select(j);
				}
				
				// If the list was null, the combo is empty, the index is -1, and loadCities
				// receives null.
				int index = provinceCombo.getSelectionIndex();
				String provinceCode = (String) provinceCombo.getData(index + "");
				// Chaining here makes the city list match the preselected province.
				loadCities(provinceCode);
				
			}
		});
		
	}
	//加载市 ：
	private void loadCities(String provinceCode) {
		Map jobData = new HashMap();
		// The value is the province name read from the combo's index data.
		jobData.put("provinceName", provinceCode);
		orderCtrl.queryData("nv_csi_companyInfo_cityList", jobData, new KsCommCommandImpl(this) {
			@Override
			public void doResult(Object bean) {
				List<Map> cityMaps = (List<Map>) bean;
				// Clearing first replaces the previous province's cities.
				cityCombo.removeAll();
				if(cityMaps != null) {
					int i = 0, j = 0;
					for(Map map : cityMaps) {
						String slName = KSUtil.getString(map.get("cityName"));
						PrintInfoUtil.print("---------333--slName:"+slName+"   : "+i+" j : "+j);
						cityCombo.add(slName);
						cityCombo.setData(i + "", slName);
						i++;
					}
					cityCombo.select(j);
				}
			}
			@Override
			public void doException(Throwable ex) {
				setProgressVisible(false);
				KSPromptDialog.showError(getOwner(), ex);
			}
		});
	}
	
	/**
	 * Adds a label and a bordered single-line Text with an optional length limit and field name.
	 * isNotNull is not read here; required state is handled by the caller.
	 */
	private Control[] createTextField(Composite parent, String labelText, boolean isNotNull, String fieldName, Integer maxLen){
		StyledText label = createLabel(parent, "  "+labelText);
		((GridData)label.getLayoutData()).horizontalIndent = 1;
		label.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NORMAL));
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		if(maxLen != null && maxLen > 0){
			text.setTextLimit(maxLen);//设置输入文本框最大字符数量
		}
		if(KSUtil.isNotEmpty(fieldName)){
			text.setData(KS.NAME, fieldName);
		}
		return new Control[]{label, text};
	}
	/**
	 * Adds a label and a Combo with the given style; the caller sets the combo's name and items.
	 */
	private Control[] createComboField(Composite parent, String labelText, int style, boolean isNotNull){
		StyledText label = createLabel(parent, "  "+labelText);
		((GridData)label.getLayoutData()).horizontalIndent = 1;
		label.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NORMAL));
		Combo combo = new Combo(parent, style);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 60;
		combo.setLayoutData(gridData);
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return new Control[]{label, combo};
	}
	
	/**
	 * Adds a label and a wrapping, vertically scrolling Text 60 pixels high, with an optional
	 * length limit and field name.
	 */
	private Control[] createMultiLineField(Composite parent, String labelText, String fieldName, boolean isNotNull, Integer maxLen){
		StyledText label = createLabel(parent, "  "+labelText);
		((GridData)label.getLayoutData()).horizontalIndent = 1;
		label.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NORMAL));
		Text text = new Text(parent, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 60;
        text.setLayoutData(gridData);
		text.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		if(maxLen != null && maxLen > 0){
			text.setTextLimit(maxLen);//设置输入文本框最大字符数量
		}
		if(KSUtil.isNotEmpty(fieldName)){
			text.setData(KS.NAME, fieldName);
		}
		return new Control[]{label, text};
	}
	
	/**
	 * Adds a paint listener that draws a red "*" on every repaint of a StyledText or CLabel. Any
	 * other control type is left unmarked.
	 */
	private void markRequired(Control label, boolean isRequire) {
		if(isRequire) {
			label.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					Widget ctrl = e.widget;
					String labelText = "";
					Rectangle rect = null;
					if(ctrl instanceof StyledText) {
						StyledText label = (StyledText) ctrl;
						labelText = label.getText();
						rect = label.getClientArea();
					} else if(ctrl instanceof CLabel) {
						CLabel label = (CLabel) ctrl;
						labelText = label.getText();
						rect = label.getClientArea();
					}
					
					if(!"".equals(labelText) && rect != null) {
						GC gc = e.gc;
						Point point = gc.textExtent(labelText);
						// Caps the width so the star stays inside the label. With labelMaxWidth
						// 100, text measuring 130 is treated as 95.
						if(point.x >= labelMaxWidth){
							point.x = labelMaxWidth - 5;
						}
						// 在label的内容的右边绘制 ‘*’ 号
						int starX = rect.width - point.x - 3;
						// Centers the star vertically within the client area.
						int starY = (rect.height - point.y) / 2;
						Color oldColor = gc.getForeground();
						
						gc.setForeground(ResourceUiInterface.swtResources.getColor(R.color_red)); //设置前景色
						gc.drawString("*", starX, starY, true); // 绘制的文本字符串不覆盖背景
						// Restores the color so later drawing on this GC is not red.
						gc.setForeground(oldColor);//还原原先的前景色
					}
				}
			});
		}
	}
	
	private void setValueData(Control ctrl, String value){
		// Null or disposed controls are ignored rather than throwing.
		if(ctrl == null || ctrl.isDisposed()){
			return;
		}
		ctrl.setData(KS.VALUE, value);
	}
	
	/**
	 * The KS.NAME data set here is the key that value collection uses for this control.
	 */
	private void setControlName(Control ctrl, String name){
		if(ctrl == null || ctrl.isDisposed()){
			return;
		}
		ctrl.setData(KS.NAME, name);
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		// The shell size is fixed; extra rows are reached through the vertical scroll.
		shell.setSize(400, 410);
	}
	

	/**
	 * 创建标签
	 */
	private StyledText createLabel(Composite parent, String content) {
		return createStyledLabel(parent, content, SWT.RIGHT | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
	}

	/**
	 * 创建标签.
	 */
	private StyledText createStyledLabel(Composite parent, String content, int style) {
		// The width hint matches labelMaxWidth. Disabling the label keeps it non-interactive, and
		// wrapping lets long names take several lines.
		StyledText label = projectGuiUtil.createStyledText(parent, style);
		label.setText(content);
		GridData gridData = new GridData();
		gridData.widthHint = labelMaxWidth;		
		label.setLayoutData(gridData);
		label.setLineSpacing(3);
		label.setEnabled(false);
		label.setFont(swtResources.getFont("微软雅黑",FontResources.f10,SWT.NONE));
		return label;
	}

	/**
	 * Null until a save reply has been received.
	 */
	public JobCompanyInfoForm getCompanyInfo() {
		return companyInfo;
	}
	
}
