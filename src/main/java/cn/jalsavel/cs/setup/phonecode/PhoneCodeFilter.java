/*
 * A small dialog that shows the given codes as checkboxes in a three-column grid. A code starts
 * checked when it ends with any of the selected suffixes. Saving collects the checked labels,
 * drops the first character of each, passes the list to the owning PhoneCodeAutoPublic through
 * applyCodes, and closes.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PhoneCodeFilter extends KSFrameDialog{

	/**
	 * Checkbox labels. When null, no checkboxes are created.
	 */
	private String []codes;
	/**
	 * Receives the chosen suffixes through applyCodes when the dialog is saved.
	 */
	private PhoneCodeAutoPublic autoPublic;
	/**
	 * Each code is tested against these with endsWith, so this list is iterated whenever codes is
	 * non-null.
	 */
	private List<String> selectedSuffixes;
	private Composite codeContainer;
	
	protected PhoneCodeFilter(PhoneCodeAutoPublic autoPublic,Shell parentShell,String []codes,List<String> selectedSuffixes) {
		super(parentShell);
		this.codes = codes;
		this.selectedSuffixes = selectedSuffixes;
		this.autoPublic = autoPublic;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_filter);
		shell.setSize(250, 200);
	}

	@Override
	public void createInnerContent(Composite parent) {
		
		setCompactTitle(Messages.code_filter);
		
		codeContainer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		codeContainer.setLayoutData(gd);
		codeContainer.setBackground(swtResources.getColor(R.color_grayf8));
		codeContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;
		layout.marginTop = 10;
		layout.marginLeft = layout.marginRight = 15;
		codeContainer.setLayout(layout);
		
		if(codes != null){
			for(String c:codes){
				Button codeBtn = projectGuiUtil.createButton(codeContainer, SWT.CHECK, c, null);
				for(String a:selectedSuffixes){
					// The first matching suffix is enough to check the box.
					if(c.endsWith(a)){
						codeBtn.setSelection(true);
						break;
					}
				}
			}
		}
		
		addDefaultButtonBar(parent);
	}
	
	@Override
	public boolean saveOrUpate() {
		try{
			// Only Button children are counted; they appear in the same order as codes.
			Control []controls = codeContainer.getChildren();
			List<String> list = new ArrayList<String>();
			if(controls != null && controls.length > 0){
				for(Control control:controls){
					if(control instanceof Button){
						Button b = (Button)control;
						if(b.getSelection()){
							// The suffix is the label without its first character; for example,
							// "A123" gives "123".
							list.add(b.getText().substring(1));
						}
					}
				}
			}
			// applyCodes is called even with an empty list, when nothing is checked.
			autoPublic.applyCodes(list);
		
			close();
		}catch(Exception e){
			PrintInfoUtil.print(e);
		}
		// Returns true in every case. If an exception occurs, it is logged, close is skipped and
		// the dialog stays open.
		return true;
	}
}
