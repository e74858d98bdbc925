/*
 * Shows one checkbox per visitor source type and keeps the checked type numbers in selectedTypes,
 * which is the list that gets saved. createBody creates the buttons and tags each with its integer
 * type under the "sourceType" data key. initData relies on those buttons: it ticks each button
 * whose type appears in the comma-separated "f_so_c" value and adds that type to selectedTypes.
 * The button listeners then keep the list in step with the user's toggles. saveOrUpate writes the
 * enabled flag "f_so_e" and the list as "f_so_c".
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SourceFilter extends PublicFilter {

	/**
	 * Recreated in createBody, and read by initData to restore the checks.
	 */
	private List<Button> typeButtons;
	/**
	 * Holds Integer type codes. The listener passes an Integer to remove, so it removes by value,
	 * not by index.
	 */
	private List<Integer> selectedTypes = new ArrayList<Integer>();

	private Composite typeGroup;
	public SourceFilter(Composite parentComposite) {
		super(parentComposite);
	}

	@Override
	public void buildContent() {
		title = Messages.bar_filter_source;
	}

	@Override
	public void createBody(Composite composite) {
		setHeaderText("", Messages.bar_filter_sourceti);
		
		typeButtons = new ArrayList<Button>();
		Composite content = new Composite(composite, SWT.NONE);
    	GridLayout gl = new GridLayout(1, false);
        gl.marginLeft = 15;
    	content.setLayout(gl);
    	content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	projectGuiUtil.createLabel(content, SWT.NONE, Messages.bar_filter_selsource);
    	projectGuiUtil.createStyledText(content, Messages.bar_filter_sourcetitle, 15, 1);
		typeGroup = new Composite(composite, SWT.NONE);
		gl = new GridLayout(3, false);
        gl.marginLeft = 15;
        gl.marginBottom = 10;
        typeGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        typeGroup.setLayoutData(gd);
	    // LinkedHashMap keeps insertion order, so the buttons appear as types 2, 5, 6, 3, 4, 8,
	    // filling the three columns row by row.
	    Map<Integer, String> sourceTypeMap = new LinkedHashMap<Integer, String>();
	    sourceTypeMap.put(2, Messages.visitor_sourcetype_search2);
	    sourceTypeMap.put(5, Messages.visitor_sourcetype_friendly);
	    sourceTypeMap.put(6, Messages.visitor_sourcetype_dirinput);
	    sourceTypeMap.put(3, Messages.visitor_sourcetype_blog);
	    sourceTypeMap.put(4, Messages.visitor_sourcetype_bbs);
	    sourceTypeMap.put(8, Messages.visitor_sourcetype_email);
	    Integer key;
	    Button button;
	    for (Iterator<Integer> iterator = sourceTypeMap.keySet().iterator(); iterator.hasNext();) {
			key = iterator.next();
			button = projectGuiUtil.createButton(typeGroup, SWT.CHECK);
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			button.setText(sourceTypeMap.get(key));
			button.setData("sourceType", key);
			addSelectionListener(button);
			typeButtons.add(button);
	    }
		// Only the button group is bound, so only toggling a source type counts as a modification
		// here.
		bindModifyListener(typeGroup);
	}
	
	
	
	public void initData(){
		updateDialogFilter(false);
		Map<String, String> personVisitor = personSetCtrl.getSourceFilterConfig();
		setFilterOn(KSUtil.isTrue(personVisitor.get("f_so_e")));
		
		String selectedTypesString = personVisitor.get("f_so_c");
		if(KSUtil.isNotEmpty(selectedTypesString)){
			// Splits on commas, and empty entries are skipped below. For example, "2,,6" ticks
			// types 2 and 6.
			String[] selectedTypes = selectedTypesString.split("\\,");
			for (Button cc : typeButtons) {
				for (String type : selectedTypes) {
					if(KSUtil.isEmpty(type)){
						continue;
					}else{
						// Both sides are Integer objects, so equals compares their values.
						if(KSUtil.getInteger(type).equals(NumberUtils.object2Integer( cc.getData("sourceType") ))){
							cc.setSelection(true);
							this.selectedTypes.add(NumberUtils.object2Integer( cc.getData("sourceType") ));
						}
					}
				}
			}
		}	
		updateDialogFilter(true);
	}
	
	private void addSelectionListener(final Button button) {
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// By the time the listener runs, getSelection already reflects the new state, so a
				// checked button adds its type and an unchecked one removes it.
				if (button.getSelection()) {
					selectedTypes.add(NumberUtils.object2Integer( button.getData("sourceType") ));
				} else {
					selectedTypes.remove(NumberUtils.object2Integer( button.getData("sourceType") ));
				}
			}
		});
	}

	private Map<String, String> buildConfigMap(){
    	Map<String, String> configMap = new HashMap<String, String>();

		configMap.put("f_so_e", isFilterOn() + "");
		//访客来源
		
		configMap.put("f_so_c", KSUtil.list2String(selectedTypes));
    	return configMap;
	}

	@Override
	public boolean saveOrUpate() {
		myDao.updateConfigValues(buildConfigMap());
		// Always returns true.
		return true;
	}
}
