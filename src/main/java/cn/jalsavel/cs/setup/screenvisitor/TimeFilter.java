/*
 * Configures a visit-duration filter with two radio options, each paired with a seconds field.
 * Kind "1" goes with the first field, stored as "f_t_s_o_s_i", and kind "2" goes with the second,
 * stored as "f_t_s_u_s_i". initData loads the enabled flag, the kind and both numbers into the
 * widgets that createBody built, so createBody must run first. buildConfigMap reads them back and
 * saves kind "0" when neither radio is selected.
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TimeFilter extends PublicFilter {
	
	private Button highCheck;
	private Text highText;
	private Button lowCheck;
	private Text lowText;
	public TimeFilter(Composite parentComposite) {
		super(parentComposite);
	}

	@Override
	public void buildContent() {
		title = Messages.bar_filter_time;
	}

	@Override
	public void createBody(Composite composite) {
		setHeaderText(Messages.bar_filter_time, Messages.bar_filter_time_title);
		
		Composite content = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		gl.marginLeft = 15;
		content.setLayout(gl);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Both radios share the content composite, so SWT treats them as one group where selecting
		// one clears the other.
		highCheck = projectGuiUtil.createButton(content, SWT.RADIO);
		highCheck.setText(Messages.bar_filter_timehight);
		highCheck.setSelection(false);
	    
		highText = projectGuiUtil.createText(content, SWT.BORDER, 5, null);
		highText.setLayoutData(new GridData(30, 14));
		highText.setBackground(swtResources.getColor(R.color_white));
		
		projectGuiUtil.createLabel(content, SWT.NONE, Messages.base_second);
		
		projectGuiUtil.createStyledText(content, SWT.NONE, Messages.bar_filter_timehight_title, 15, 3, 3, R.color_gray8);
		
		// An empty spacer spanning all three columns separates the two options vertically.
		Control empty = frameUtil.createSpacer(content, 1, 35);
		((GridData)empty.getLayoutData()).horizontalSpan = 3;
		
		lowCheck = projectGuiUtil.createButton(content, SWT.RADIO);
		lowCheck.setText(Messages.bar_filter_timelow);
		lowCheck.setSelection(false);
	    
		lowText = projectGuiUtil.createText(content, SWT.BORDER, 5, null);
		lowText.setLayoutData(new GridData(30, 14));
		lowText.setBackground(swtResources.getColor(R.color_white));
		
		projectGuiUtil.createLabel(content, SWT.NONE, Messages.base_second);
		
		projectGuiUtil.createStyledText(content, SWT.NONE, Messages.bar_filter_timelow_title, 15, 3, 3, R.color_gray8);
	}

	@Override
	public void initData() {
    	updateDialogFilter(false);
    	Map<String, String> personVisitor = personSetCtrl.getTimeFilterConfig();
    	boolean isOpen = KSUtil.isTrue(personVisitor.get("f_t_e"));
    	String filterType = personVisitor.get("f_t_k");
    	int visitTime = KSUtil.getInt(personVisitor.get("f_t_s_o_s_i"));
    	int visitSecond = KSUtil.getInt(personVisitor.get("f_t_s_u_s_i"));
    	setFilterOn(isOpen);
    	// Any kind other than "1" or "2" leaves both radios unselected, and buildConfigMap then
    	// saves that state as "0".
    	if(filterType.equals("1")){
    		highCheck.setSelection(true);
    	}else if(filterType.equals("2")){
    		lowCheck.setSelection(true);
    	}
    	// Both fields are filled whichever kind is selected, so switching kinds keeps the other
    	// saved value.
    	highText.setText(visitTime+"");
    	lowText.setText(visitSecond+"");
    	updateDialogFilter(true);
	}
	
    private Map<String, String> buildConfigMap(){
    	Map<String, String> configMap = new HashMap<String, String>();
		configMap.put("f_t_e", isFilterOn() + "");
		
		//访问时长配置项
		if(highCheck.getSelection())
			configMap.put("f_t_k", "1");
		else if(lowCheck.getSelection())
			configMap.put("f_t_k", "2");
		else
			configMap.put("f_t_k", "0");
		
		// The trimmed text is passed through KSUtil.getInt and stored as that result's string
		// form, not as the raw text.
		configMap.put("f_t_s_o_s_i", KSUtil.getInt(highText.getText().trim())+"");
		configMap.put("f_t_s_u_s_i", KSUtil.getInt(lowText.getText().trim())+"");
    	return configMap;
    }

	@Override
	public boolean saveOrUpate() {
		// Always returns true, whatever was saved.
		myDao.updateConfigValues(buildConfigMap());
		return true;
	}
	
}
