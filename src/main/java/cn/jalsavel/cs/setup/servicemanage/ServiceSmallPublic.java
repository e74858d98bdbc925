/*
 * Provides an abstract dialog base with two layout helpers shared by the service-management
 * dialogs. createPromptLabel builds a full-width strip with a background image and returns an icon
 * label whose text the caller sets. createTitleLabel adds a section heading row made of bold text
 * followed by a decorative image.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class ServiceSmallPublic extends KSFrameDialog {

	protected ServiceSmallPublic(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * 创建"友情提示"小图标
	 */
	protected CLabel createPromptLabel(Composite container){
		Composite promptComp = new Composite(container,SWT.NONE);
		GridData promptGridData = new GridData(GridData.FILL_HORIZONTAL);
		promptGridData.heightHint = 31;
		promptComp.setLayoutData(promptGridData);
		promptComp.setBackgroundImage(this.swtResources.getImage(R.monitor_left));
		// INHERIT_FORCE lets the label inside draw over the strip's background image rather than
		// its own colour.
		promptComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout promptLayout = new GridLayout(1, false);
		promptLayout.marginLeft = 5;
		promptComp.setLayout(promptLayout);
		// Created without text; callers such as ServiceRolePrivileges set the message afterwards.
		CLabel promptLabel = projectGuiUtil.createCLabel(promptComp);
		promptLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		promptLabel.setImage(swtResources.getImage(R.base_promptGif));
		return promptLabel;
	}
	
	/**
	 * 创建标题
	 */
	protected Label createTitleLabel(Composite container,String message){
		Composite titleComposite = new Composite(container, SWT.NONE);
		// Two columns, holding the bold heading text and then the image label beside it.
		GridLayout titleLayout = frameUtil.createGridLayout(2);
		titleLayout.marginTop = 10;
		titleLayout.marginLeft = 15;
		titleComposite.setLayout(titleLayout);
		titleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = projectGuiUtil.createLabel(titleComposite, SWT.NONE, message);
		label.setFont(this.swtResources.getBoldFont(FontResources.f9));
		

		CLabel imgLabel = projectGuiUtil.createCLabel(titleComposite);
		imgLabel.setImage(swtResources.getImage(R.code_photoplace));
		
		// Only the text label is returned; the image label is not exposed to callers.
		return label;
	}

	

}
