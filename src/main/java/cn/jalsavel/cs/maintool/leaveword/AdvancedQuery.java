/*
 * Edits an advanced query form for leave words and refreshes the leave-word list. createContent
 * lays out label and field pairs and then calls initData to copy the form's values into the
 * widgets. saveOrUpate copies the widget values back into the same form object, asks the
 * controller to refresh and closes the dialog. Each combo stores the query value of each item as
 * widget data under that item's index written as a string, and loading and saving both translate
 * through these keys. onCancel resets every widget and leaves the form untouched.
 */
package cn.jalsavel.cs.maintool.leaveword;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.maintool.VisitorLeaveWordCtrl;
import cn.jalsavel.cs.util.KSStringUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.query.OcVisitorLeavewordAdvQueryForm;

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
public class AdvancedQuery extends LeaveWordDialog{
	
	/**
	 * Supplied by the caller and written in place by saveOrUpate. initData creates an empty one
	 * when none was given.
	 */
	private OcVisitorLeavewordAdvQueryForm queryForm;
	
	private Combo statusCombo;//留言状态
	private Text usernameText;//来访姓名
	private Text sourceIpText;//IP
	private Combo leaveTypeCombo;//留言方式
	private Text emailText;//客户邮箱
	private Text phoneText;//电话号码
	private Combo cusNameCombo;//客服名称
	private Combo searchEngineCombo;//来源搜索
	private Text keywordText;//搜索关键词
	private Text sourceProvinceText;//来访省份
	private Text leavewordContentText;//留言内容
	private Text processingContentText;//处理内容
	private Text responseContentText;//留言回复
	private Text sourceUrlText;//来源链接
	private Text diyCol1Text; 	// 自定义字段1	
	private Text diyCol2Text; 	// 自定义字段2
	private Text diyCol3Text;	// 自定义字段3

	
	/**
	 * Asked to reload leave words once the form has been filled from the widgets.
	 */
	private VisitorLeaveWordCtrl leaveWordCtrl;
	
	public AdvancedQuery(Shell parentShell, VisitorLeaveWordCtrl leaveWordCtrl, OcVisitorLeavewordAdvQueryForm query) {
		super(parentShell);
		this.leaveWordCtrl = leaveWordCtrl;
		this.queryForm = query;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(580, 340);
	}

	@Override
	public void createContent(Composite parentShell) {
		setCompactTitle(Messages.base_advquery);
		
		Composite mainComp = new Composite(parentShell, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// The width hint of 540 is the 555 figure minus 15.
		gridData.widthHint = 555 - 15;
		mainComp.setLayoutData(gridData);
		
		// Each row holds five cells: label, field, an empty spacer, label, field. Cells fill in
		// creation order, so adding or removing a widget shifts every later cell.
		GridLayout gridLayout = new GridLayout(5,false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 25;
		gridLayout.marginRight = 20;
		gridLayout.marginBottom = 20;
		gridLayout.verticalSpacing = 7;
		mainComp.setLayout(gridLayout);
		
		//留言状态
		projectGuiUtil.createRightLabel(mainComp, Messages.leaveword_status + "：");
		statusCombo = projectGuiUtil.createCombo(mainComp);
		GridData gridData0 = new GridData(GridData.FILL_HORIZONTAL);
		statusCombo.setLayoutData(gridData0);
		statusCombo.add(Messages.base_all);
		// Item 0 (All) maps to null, meaning no status filter. Item 1 maps to 0 and item 2 maps to
		// 1.
		statusCombo.setData("0", null);
		statusCombo.add(Messages.leaveword_status_undo);
		statusCombo.setData("1", 0);
		statusCombo.add(Messages.leaveword_status_done);
		statusCombo.setData("2", 1);
		
		//占位
		frameUtil.createPlaceholder(mainComp);
		
		//来访姓名
		usernameText = createTextField(mainComp, Messages.visitor_truename);
		
		//留言方式
		projectGuiUtil.createRightLabel(mainComp, Messages.leaveword_leatype + "：");
		leaveTypeCombo = projectGuiUtil.createCombo(mainComp);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		leaveTypeCombo.setLayoutData(gridData1);
		leaveTypeCombo.add(Messages.base_all);
		leaveTypeCombo.setData("0", null);
		leaveTypeCombo.add(Messages.leaveword_type_onlinecs);
		leaveTypeCombo.setData("1", 0);
		leaveTypeCombo.add(Messages.leaveword_type_ophone);
		// The leave-type values do not follow the item positions. Item 1 maps to 0, item 2 to 3
		// and item 3 to 4.
		leaveTypeCombo.setData("2", 3);
		leaveTypeCombo.add(Messages.leaveword_type_mini);
		leaveTypeCombo.setData("3", 4);
		
		//占位
		frameUtil.createPlaceholder(mainComp);
		
		//处理客服
		projectGuiUtil.createRightLabel(mainComp, Messages.leaveword_processing_server + "：");
		cusNameCombo = frameUtil.createCustomerComboFull(mainComp, 1, Messages.base_all, false);
		GridData gridData2 = (GridData)cusNameCombo.getLayoutData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalAlignment = SWT.FILL;
		// The customer combo's minimum height is 10 * 17 = 170 pixels.
		gridData2.minimumHeight = 10 * 17;
		
		sourceIpText = createTextField(mainComp, Messages.visitor_ip); 	// IP地址
		frameUtil.createPlaceholder(mainComp);//占位
		
		
		phoneText = createTextField(mainComp, Messages.visitor_phone); 	// 电话号码
		emailText = createTextField(mainComp, Messages.visitor_email);	// 客户邮箱
		frameUtil.createPlaceholder(mainComp);//占位
		
		
		sourceProvinceText = createTextField(mainComp, Messages.visitor_source_province);// 来访省份
		//来源搜索
		projectGuiUtil.createRightLabel(mainComp, Messages.visitor_sourcetype_search2 + "：");
		searchEngineCombo = projectGuiUtil.createCombo(mainComp);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		searchEngineCombo.setLayoutData(gridData3);
		int index = 0;
		searchEngineCombo.add(Messages.base_all);
		searchEngineCombo.setData(index+"", null);
		for (CcConstant.Searchs searchs : CcConstant.Searchs.values()) {
			// index is incremented before each add, so every data key matches the index the new
			// item receives. For example, the first enum constant is stored under key 1.
			index++;
			// The display name is looked up from the lower-cased enum constant name.
			String name = Messages.getLanguageString(KSUtil.getString(searchs.name()).toLowerCase().toLowerCase());
			searchEngineCombo.add(name);
			searchEngineCombo.setData(index+"", searchs.key());
		}
		searchEngineCombo.select(0);
		frameUtil.createPlaceholder(mainComp);//占位
		
		keywordText = createTextField(mainComp, Messages.visitor_search_keyword);//搜索关键词
		responseContentText = createTextField(mainComp, Messages.email_response);//留言回复
		frameUtil.createPlaceholder(mainComp);//占位
		
		sourceUrlText = createTextField(mainComp, Messages.visitor_source_link);//来源链接
		leavewordContentText = createTextField(mainComp, Messages.leaveword_content);//留言内容
		frameUtil.createPlaceholder(mainComp);//占位
		
		processingContentText = createTextField(mainComp, Messages.leaveword_processing_content);//处理内容

		diyCol1Text = createTextField(mainComp, KSStringUtil.LEAVE_DIYCOL.diyCol1.getValue()); // 自定义字段1
		frameUtil.createPlaceholder(mainComp);//占位
		
		diyCol2Text = createTextField(mainComp, KSStringUtil.LEAVE_DIYCOL.diyCol2.getValue()); // 自定义字段2
		diyCol3Text = createTextField(mainComp, KSStringUtil.LEAVE_DIYCOL.diyCol3.getValue()); // 自定义字段3
		
		//创建按钮
		createStatusButtonBar(parentShell, Messages.base_ok, Messages.base_clear, Messages.base_cancel);
		
		//初始化数据
		initData();
		
		addKeyListenerRecursive(parentShell);
	}
	
	//创建左右布局的行 
	private Text createTextField(Composite parentShell, String lableName){
		projectGuiUtil.createRightLabel(parentShell, lableName + "：");
		Text text = projectGuiUtil.createText(parentShell, SWT.BORDER, 100, null);
		text.setBackground(swtResources.getColor(R.color_white));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 170;
		text.setLayoutData(gridData);
		return text;
	}


	@Override
	public void initData() {
		//初始化参数
		if(queryForm == null){
			queryForm = new OcVisitorLeavewordAdvQueryForm();
		}
		
		try {
			Integer status = queryForm.getStatus();
			if(status != null){
				// A stored status of 0 selects item 1 and 1 selects item 2. Any other value, null
				// or an exception falls back to item 0 (All).
				if(status.equals(0)){
					statusCombo.select(1);
				}else if(status.equals(1)){
					statusCombo.select(2);
				}else{
					statusCombo.select(0);
				}
			}else{
				statusCombo.select(0);
			}
		} catch (Exception e) {
			statusCombo.select(0);
		}
		
		usernameText.setText(KSUtil.getString(queryForm.getUsername()));
		sourceIpText.setText(KSUtil.getString(queryForm.getSourceIp()));
		diyCol1Text.setText(KSUtil.getString(queryForm.getDiyCol1()));
		diyCol2Text.setText(KSUtil.getString(queryForm.getDiyCol2()));
		diyCol3Text.setText(KSUtil.getString(queryForm.getDiyCol3()));
		
		
		try {
			Integer leaveType = queryForm.getLeaveType();
			if(leaveType != null){
				if(leaveType.equals(0)){
					leaveTypeCombo.select(1);
				}else if(leaveType.equals(3)){
					leaveTypeCombo.select(2);
				}else if(leaveType.equals(4)){
					leaveTypeCombo.select(3);
				}else if(leaveType.equals(4)){
					leaveTypeCombo.select(4);
				}else{
					leaveTypeCombo.select(0);
				}
			}else{
				leaveTypeCombo.select(0);
			}
		} catch (Exception e) {
			leaveTypeCombo.select(0);
		}
		
		emailText.setText(KSUtil.getString(queryForm.getEmail()));
		phoneText.setText(KSUtil.getString(queryForm.getPhone()));
		// The stored customer name is converted to an Integer before the matching combo item is
		// selected.
		frameUtil.selectComboItem(cusNameCombo, KSUtil.getInteger(queryForm.getCusName()));
		searchEngineCombo.setText(KSUtil.getString(queryForm.getSearchEngine()));
		
		String searchEngine = KSUtil.getString(queryForm.getSearchEngine());
		// Scans the items by their index keys. A null or empty stored engine matches the All item,
		// whose data is null. Otherwise the first item whose data equals the stored key is
		// selected.
		for (int i = 0; i < searchEngineCombo.getItemCount(); i++) {
			Object obj = searchEngineCombo.getData(i+"");
			if(((searchEngine == null || "".equals(searchEngine)) && (obj == null || "".equals(obj))) || (searchEngine != null && searchEngine.equals(obj))
					){
				searchEngineCombo.select(i);
				break;
			}
		}
		keywordText.setText(KSUtil.getString(queryForm.getKeyWord()));
		sourceProvinceText.setText(KSUtil.getString(queryForm.getSourceProvince()));
		leavewordContentText.setText(KSUtil.getString(queryForm.getLeavewordContent()));
		processingContentText.setText(KSUtil.getString(queryForm.getProcessingContent()));
		responseContentText.setText(KSUtil.getString(queryForm.getResponseContent()));
		sourceUrlText.setText(KSUtil.getString(queryForm.getSourceUrl()));
	}
	
	@Override
	public boolean saveOrUpate() {
		// The value stored under the selected item's index is read back. For the All item that
		// value is null.
		Integer status = NumberUtils.object2Integer(statusCombo.getData(statusCombo.getSelectionIndex()+""));
		queryForm.setStatus(status);
		queryForm.setUsername(KSUtil.getEffectiveString(usernameText.getText().trim()));
		queryForm.setSourceIp(KSUtil.getEffectiveString(sourceIpText.getText().trim()));
		Integer leaveType = NumberUtils.object2Integer(leaveTypeCombo.getData(leaveTypeCombo.getSelectionIndex() + ""));
		queryForm.setLeaveType(leaveType);
		queryForm.setEmail(KSUtil.getEffectiveString(emailText.getText().trim()));
		queryForm.setPhone(KSUtil.getEffectiveString(phoneText.getText().trim()));
		String cusname = KSUtil.getString(SWTUtil.getComboValue(cusNameCombo));
		// An empty customer selection is stored as null instead of an empty string.
		if(cusname == null || "".equals(cusname)){
			queryForm.setCusName(null);
		}else{
			queryForm.setCusName(cusname);
		}
		
		// The cast requires every search-engine data value to be a String or null, otherwise a
		// ClassCastException is thrown.
		String setItem = (String) searchEngineCombo.getData(searchEngineCombo.getSelectionIndex()+"");
		queryForm.setSearchEngine(KSUtil.getEffectiveString(setItem));
		queryForm.setKeyWord(KSUtil.getEffectiveString(keywordText.getText().trim()));
		queryForm.setSourceProvince(KSUtil.getEffectiveString(sourceProvinceText.getText().trim()));
		queryForm.setSourceUrl(KSUtil.getEffectiveString(sourceUrlText.getText().trim()));
		// The content and custom fields go through getString, while the fields above use
		// getEffectiveString.
		queryForm.setLeavewordContent(KSUtil.getString(leavewordContentText.getText().trim()));
		queryForm.setProcessingContent(KSUtil.getString(processingContentText.getText().trim()));
		queryForm.setResponseContent(KSUtil.getString(responseContentText.getText().trim()));
		queryForm.setDiyCol1(KSUtil.getString(diyCol1Text.getText().trim()));
		queryForm.setDiyCol2(KSUtil.getString(diyCol2Text.getText().trim()));
		queryForm.setDiyCol3(KSUtil.getString(diyCol3Text.getText().trim()));
		
		//刷新留言
		leaveWordCtrl.refreshLeaveWords();
		close();
		return true;
	}

	
	@Override
	public void onCancel() {
		//清空参数
		statusCombo.select(0);
		// Only the widgets are reset. The form keeps its previous values until the next save.
		usernameText.setText("");
		sourceIpText.setText("");
		leaveTypeCombo.select(0);
		emailText.setText("");
		phoneText.setText("");
		cusNameCombo.select(0);
		searchEngineCombo.select(0);
		keywordText.setText("");
		sourceProvinceText.setText("");
		leavewordContentText.setText("");
		processingContentText.setText("");
		responseContentText.setText("");
		sourceUrlText.setText("");
		diyCol1Text.setText("");
		diyCol2Text.setText("");
		diyCol3Text.setText("");
	}
}
