/*
 * Builds the advanced-search dialog for the shielded-visitor list and keeps it in step with a
 * query form supplied by the caller. createContent lays out four text rows and two combos, then
 * initData copies the form's current criteria into them. On OK, saveOrUpate writes the widget
 * values back into that same form, closes the dialog and asks the controller to reload the list.
 * onCancel resets only the widgets.
 */
package cn.jalsavel.cs.setup.textunmask;

import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.query.CcShieldVisitorAdvQuerForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** 
 * 描述：屏蔽用户高级查询
 */
public class TextunmaskQuery extends LeaveWordDialog {

	
	//控制器
	private ShieldVisitorCtrl shieldCtrl;
	
	//查询表单
	private CcShieldVisitorAdvQuerForm queryForm;
	
	private Text visitorIdText;
	
	private Text beginIpText;
	
	private Text shieldReasonText;
	
	private Text visitorAreaText;
	
	/**
	 * Each item index is stored as a string data key whose value is the mask-style code sent in
	 * the query, so the row order does not follow the code order.
	 */
	private Combo maskStyleCombo;
	
	private Combo channelCombo;
	
	/**
	 * 构造函数
	 * @param shell
	 * @param shieldCtrl
	 * @param queryForm
	 */
	public TextunmaskQuery(Shell shell,ShieldVisitorCtrl shieldCtrl,CcShieldVisitorAdvQuerForm queryForm){
		super(shell);
		this.shieldCtrl = shieldCtrl;
		this.queryForm = queryForm;
	}
	
	/**
	 * 初始化窗体布局
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(410, 275);
		shell.setText(Messages.base_advquery);
	}
	
	/**
	 * 构建窗体内容
	 */
	@Override
	public void createContent(Composite parent) {
		
		this.setCompactTitle(Messages.base_advquery);
		
		Composite infoPanel = new Composite(parent,SWT.NULL);
		infoPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout panelLayout = new GridLayout(2,false);
		panelLayout.marginTop = 26;
		panelLayout.marginLeft = 40;
		panelLayout.marginRight = 40;
		panelLayout.verticalSpacing = 10;
		infoPanel.setLayout(panelLayout);
		
		visitorIdText = createTextRow(infoPanel, Messages.shield_type_id);
		beginIpText = createTextRow(infoPanel, Messages.shield_type_ip);
		visitorAreaText = createTextRow(infoPanel, Messages.shield_type_area);
		shieldReasonText = createTextRow(infoPanel, Messages.shield_reason);
		
		//屏蔽类型
		projectGuiUtil.createRightLabel(infoPanel, Messages.shield_type +"：");
		maskStyleCombo = projectGuiUtil.createCombo(infoPanel);
		maskStyleCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        maskStyleCombo.add(Messages.base_all);
        // Row 0 maps to null, meaning no mask-style filter; the other rows map ID to 1, IP to 0
        // and area to 2, which are the codes initData decodes below.
        maskStyleCombo.setData("0", null);
		maskStyleCombo.add(Messages.shield_type_id);
		maskStyleCombo.setData("1", 1);
		maskStyleCombo.add(Messages.shield_type_ip);
		maskStyleCombo.setData("2", 0);
		maskStyleCombo.add(Messages.shield_type_area);
		maskStyleCombo.setData("3", 2);
    	
		projectGuiUtil.createRightLabel(infoPanel, "渠道：");
		channelCombo = projectGuiUtil.createCombo(infoPanel, SWT.READ_ONLY);
    	GridData channelComboGridData = new GridData(GridData.FILL_HORIZONTAL);
    	channelCombo.setLayoutData(channelComboGridData);
    	
    	//填充渠道下拉框
    	channelCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// A HashMap has no defined iteration order, so the channel rows after "all" may appear in
		// any order; each row gets its index key as it is added, so the index-to-code lookup stays
		// consistent.
		Map<String,String> sourceTypeMap = new HashMap<String,String>();
		sourceTypeMap.put("online", Messages.base_webvisiter);
		sourceTypeMap.put("sdk", Messages.base_sdk);
		// WeChat and mini-program channels are offered only when memoryService reports the
		// matching increment service.
		if(shieldCtrl.memoryService.hasIncrementService(IncrementServices.AF_MXCS.name())){
			sourceTypeMap.put("weixin", Messages.micro_reul);
		}
		if(shieldCtrl.memoryService.hasIncrementService(IncrementServices.AF_WECHAT_MINIAPP.name())){
			sourceTypeMap.put("miniapp", Messages.base_wechatminiapp);
		}
		channelCombo.add(Messages.base_all);
		// Row 0 carries no channel code and stands for all channels.
		channelCombo.setData(String.valueOf(0), null);
		int index = 1;
		for (Map.Entry<String, String> entry : sourceTypeMap.entrySet()) {
			String sourceType = entry.getKey();
			String itemName = entry.getValue();
			channelCombo.add(itemName);
			channelCombo.setData(String.valueOf(index), sourceType);
			index++;
		}
		channelCombo.select(0);
	    
	    //添加键盘监听事件
	    addKeyListenerRecursive(parent);
		
		//工具栏
		addStatusButtonBar(parent, Messages.base_ok, Messages.base_clear, Messages.base_cancel);
	
		//加载初始化数据
		initData();
	}
	
	/**
	 * Adds a right-aligned label and a bordered, horizontally filling text field as one row of the
	 * two-column grid, and returns the field so the caller can keep it.
	 */
	private Text createTextRow(Composite infoPanel, String label){
		projectGuiUtil.createRightLabel(infoPanel, label +"：");
		Text text = projectGuiUtil.createText(infoPanel, SWT.BORDER, 50, null);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}
	
    /**
     * 加载初始化数据
     */
	@Override
	public void initData() {
		
		// Without a form there is nothing to restore, so the widgets keep their defaults.
		if (queryForm == null) {
			return;
		}
		
		visitorIdText.setText(KSUtil.getString(queryForm.getVisitorId()));
		beginIpText.setText(KSUtil.getString(queryForm.getBeginIp()));
		Integer maskStyle = queryForm.getMaskStyle();
		// Reverses the combo mapping: code 1 selects row 1, code 0 row 2 and code 2 row 3, while
		// null or any other code falls back to row 0.
		if(NumberUtils.isEqualsInt(maskStyle, 1)){
			maskStyleCombo.select(1);
		}else if(maskStyle != null && NumberUtils.isEqualsInt(maskStyle, 0)){
			maskStyleCombo.select(2);
		}else if(maskStyle != null && NumberUtils.isEqualsInt(maskStyle, 2)){
			maskStyleCombo.select(3);
		}else{
			maskStyleCombo.select(0);
		}
		
		
		String channelSource = queryForm.getType();
		frameUtil.selectComboItem(channelCombo, channelSource);
		
		shieldReasonText.setText(KSUtil.getString(queryForm.getShieldReason()));
		visitorAreaText.setText(KSUtil.getString(queryForm.getVisitorArea()));
	}
	
	/** 
	 * 功能：通过SWT.OK按钮，向queryForm赋值，准备提交后台操作
	 */
	@Override
	public boolean saveOrUpate() {

		//获取屏蔽访客ID
		String visitorId = KSUtil.getString(visitorIdText.getText().trim());
		//获取起始IP地址
		String beginIp = KSUtil.getString(beginIpText.getText().trim());
		//获取屏蔽原因
		String shieldReason = KSUtil.getString(shieldReasonText.getText().trim());
		//获取屏蔽地区
		String visitorArea = KSUtil.getString(visitorAreaText.getText().trim());
		
		// Example: choosing the IP row gives index 2, whose key "2" holds 0, so maskStyle becomes
		// 0; the "all" row holds null instead.
		int maskStyleIndex = maskStyleCombo.getSelectionIndex();
		Integer maskStyle = NumberUtils.object2Integer(maskStyleCombo.getData(maskStyleIndex + ""));
		
		// The caller's form object is changed in place rather than replaced, so every reference to
		// it sees the new criteria.
		queryForm.setVisitorId(visitorId);
		queryForm.setBeginIp(beginIp);
		queryForm.setShieldReason(shieldReason);
		queryForm.setMaskStyle(maskStyle);
		
		String channelSource = (String) SWTUtil.getComboValue(channelCombo);
		queryForm.setType(channelSource);
		
		queryForm.setVisitorArea(visitorArea);
		
		// The form is fully populated before loadShieldVisitors runs, so the reload uses the new
		// criteria.
		this.close();
		
		shieldCtrl.loadShieldVisitors();
		return true;
	}
	
	/** 
	 * 功能：清空查询条件
	 */
	@Override
	public void onCancel() {
		// Only the widgets are reset; the form keeps its old criteria until the next saveOrUpate.
		visitorIdText.setText("");;
		beginIpText.setText("");
		shieldReasonText.setText("");
		maskStyleCombo.select(0);
		visitorAreaText.setText("");
		
		channelCombo.select(0);
	}
}
