/*
 * Dialog with two radio buttons for choosing a scope, public or the user's own. saveOrUpate reads
 * the radio states collected from the option panel, sets scopeType (0 when the button tagged
 * myItem is on, 1 otherwise), marks the dialog confirmed and closes it; callers read getScopeType
 * and isConfirmed afterwards.
 */
package cn.jalsavel.main.shortcut;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class WordTypeRoot extends KSFrameDialog {
	
	
	// 1：公共，0：我的
	private int scopeType = 1;
	/**
	 * 是否确定
	 */
	protected boolean confirmed = false;
	private Composite optionPanel;
	
	public WordTypeRoot(Shell parent) {
		super(parent);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(300, 126);
	}
	
	@Override
	public void createInnerContent(Composite parent) {
		
		setCompactTitle(Messages.word_addtyperoot);
		// Reset each time the content is built, so a rebuilt dialog starts unconfirmed.
		confirmed = false;
		
		optionPanel = new Composite(parent, SWT.NONE);
		optionPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 30;
		optionPanel.setLayout(layout);
		optionPanel.setBackground(swtResources.getColor(R.color_white));
		optionPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createLabel(optionPanel,SWT.NONE, Messages.word_their+"："); // 所属

		Button button = projectGuiUtil.createButton(optionPanel,SWT.RADIO,Messages.base_communal, null); //公共
		button.setData(KS.NAME, "company");
		button.setLayoutData(
				new GridData(SWT.FILL, GridData.CENTER, false, true));
		Button button2 = projectGuiUtil.createButton(optionPanel,SWT.RADIO,Messages.dl_visitor_myitem, null); //我的
		// saveOrUpate looks up the value collected under this myItem tag; the company tag is never
		// read.
		button2.setData(KS.NAME,"myItem");

		addDefaultButtonBar(parent);
	}
	
	
	@Override
	public boolean saveOrUpate() {
		try {
			HashMap<String,Object> map = new HashMap<String, Object>();
			frameUtil.collectValues(optionPanel, map);
			// Only a true value for myItem gives scope 0; anything else gives 1.
			if(KSUtil.isTrue((Boolean)map.get("myItem"))){
				scopeType = 0;
				
			}else{
				scopeType = 1; 
			}
			
			confirmed = true;
			close();
		} catch (Throwable t) {
			PrintInfoUtil.print(t);
			
		}
		return true;
	}

	public int getScopeType() {
		return scopeType;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
