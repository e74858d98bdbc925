/*
 * Panel for the visit-information filter setting: an include and an exclude radio option, each
 * with a multi-line box. initData fills the controls from personSetCtrl.getInfoFilterConfig(), and
 * saveOrUpate writes them back as one map through myDao.updateConfigValues, using the four keys
 * listed below.
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 访问信息
 */
public class InfoFilter extends PublicFilter {
	
	 Composite container;
	 GridLayout layout;
	
	private Button containButton;
	private Text containText;
	private Button discontainButton;
	private Text discontainText;
	
	//"f_i_e"		//信息筛选开关		值：true 或 false
	//"f_i_k"		//标签切换	0.包含		1.不包含
	//"f_i_c_t"		//包含字符
	//"f_i_nc_t"	//不包含字符
	
	public InfoFilter(Composite composite) {
		super(composite);
	}

	@Override
	public void buildContent(){
		title = Messages.bar_filter_info;
	}
	
	@Override
	public void createBody(Composite composite) {
		this.container = composite;
		
		this.setHeaderText(Messages.bar_filter_info,Messages.bar_filter_info_title);
		
		Composite outerContent=new Composite(composite, SWT.NONE);
		GridLayout layout=new GridLayout(1,false);
		layout.marginLeft=15;
		outerContent.setLayout(layout);
		outerContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		containButton=projectGuiUtil.createButton(outerContent, SWT.RADIO);
		containButton.setText(Messages.base_contain);
		
		projectGuiUtil.createStyledText(outerContent, SWT.NONE, Messages.bar_filter_infocontain_title,15,3,3,R.color_gray8);
		
		containText=createTextArea(outerContent);
		
		//间隔
		((GridData)frameUtil.createSpannedLabel(outerContent, Integer.valueOf(1), 10).getLayoutData()).horizontalSpan=1;
		
		discontainButton=projectGuiUtil.createButton(outerContent, SWT.RADIO);
		discontainButton.setText(Messages.base_discontain);
		
		projectGuiUtil.createStyledText(outerContent, SWT.NONE, Messages.bar_filter_infodiscontain_title,15,3,3,R.color_gray8);
		
		discontainText=createTextArea(outerContent);
	}
	
	/**
	 * Wraps each box in a composite indented 15 pixels and fixed at 60 pixels high; the box wraps,
	 * scrolls vertically and accepts at most 2000 characters.
	 */
	private Text createTextArea(Composite outerContent){
		
		Composite composite=new Composite(outerContent,SWT.NONE);
		GridLayout gridLayout=frameUtil.createZeroMarginLayout(1);
		gridLayout.marginLeft=15;
		composite.setLayout(gridLayout);
		GridData inputLayoutData=new GridData(GridData.FILL_HORIZONTAL);
		inputLayoutData.heightHint=60;
		composite.setLayoutData(inputLayoutData);
		
		Text text=projectGuiUtil.createText(composite, SWT.MULTI|SWT.WRAP|SWT.V_SCROLL|SWT.BORDER);
		GridData textLayoutData=new GridData(GridData.FILL_HORIZONTAL);
		textLayoutData.heightHint=60;
		text.setLayoutData(textLayoutData);
		text.setTextLimit(2000);
		text.setBackground(swtResources.getColor(R.color_white));
		return text;
	}

	@Override
	public void initData() {
		// Control updates run between updateDialogFilter(false) and updateDialogFilter(true). The
		// map must contain f_i_k, because equals is called on that value directly.
		updateDialogFilter(false);
		Map<String,String> map=personSetCtrl.getInfoFilterConfig();
		boolean enabled= KSUtil.isTrue(map.get("f_i_e"));//访客筛选开关
		String key= map.get("f_i_k");//标签切换	0.包含		1.不包含
		String containText_text= map.get("f_i_c_t");//包含字符(用换行符分隔)
		String discontainText_text= map.get("f_i_nc_t");//不包含字符
		
		this.setFilterOn(enabled);
		// A value of 0 selects include and 1 selects exclude; any other value leaves both radios
		// unchanged.
		if(key.equals("0")){
			containButton.setSelection(true);
		}else if(key.equals("1")){
			discontainButton.setSelection(true);
		}
		containText.setText(containText_text+"");
		discontainText.setText(discontainText_text+"");
		
		updateDialogFilter(true);
		
	}
	
	private Map<String, String> buildValues(){
		Map<String, String> map=new HashMap<String,String>();
		// The switch is saved as the text true or false, matching the f_i_e values described
		// above.
		map.put("f_i_e", this.isFilterOn()+"");
		// If neither radio is selected, f_i_k is left out of the map rather than written.
		if(this.containButton.getSelection()){
			map.put("f_i_k","0");
		}else if(this.discontainButton.getSelection()){
			map.put("f_i_k","1");
		}
		// Leading and trailing whitespace, including blank lines, is trimmed off before saving.
		map.put("f_i_c_t", this.containText.getText().trim()+"");
		map.put("f_i_nc_t", this.discontainText.getText().trim()+"");
		return map;
	}

	@Override
	public boolean saveOrUpate() {
		// All four values go out in one call, and the method returns true without checking the
		// result.
		myDao.updateConfigValues(buildValues());
		return true;
	}
	
}
