/*
 * Shows the data backup page of the personal settings: Backup and Restore image buttons, each
 * followed by explanatory text. One mouse track listener and one click listener are shared by both
 * buttons and tell them apart by event source, switching between normal, hover and pressed images.
 * A backup click first offers to apply pending changes of the parent PersonSetShell and then asks
 * personSetCtrl to back up. A restore click goes straight to personSetCtrl.restoreData.
 */
package cn.jalsavel.cs.setup.personset.basicsetup;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.setup.personset.PersonSetShell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BackUpData extends SetDataBaseImpl{
	
	/**
	 * 备份按钮
	 */
	private CLabel backupButton;
	/**
	 * 恢复按钮
	 */
	private CLabel restoreButton;

	public BackUpData(Composite parent) {
		super(parent);
	}

	@Override
	public void buildContent() {
		// Only the page title is set here; the controls are built in buildFields.
		title=Messages.bar_backupdata;
	}

	@Override
	public void buildFields(Composite parent) {
		Composite backUpComp = new Composite(parent, SWT.NONE);
		GridLayout backUpCompLayout = this.createGridLayout(1);
		backUpCompLayout.verticalSpacing = 10;
		backUpComp.setLayout(backUpCompLayout);
		
		//图片大小
		Image backupImage = swtResources.getImage(R.person_backup);
		// One GridData sized to the backup image's bounds is shared by both buttons, so each
		// button takes that image's exact width and height.
		GridData backUpLabelData = new GridData();
		backUpLabelData.widthHint = backupImage.getBounds().width;//按钮图片宽度
		backUpLabelData.heightHint = backupImage.getBounds().height;//按钮图片高度
		//备份按钮
		backupButton = projectGuiUtil.createCLabel(backUpComp, SWT.CENTER, Messages.base_backup);
		backupButton.setBackgroundImage(backupImage);
		backupButton.setLayoutData(backUpLabelData);
  
		//备份数据说明1
		Label backUpStyledText = projectGuiUtil.createLabel(backUpComp, SWT.NONE, Messages.bar_backuppersonatsettitle1);
		backUpStyledText.setFont(swtResources.getBoldFont(FontResources.f10));
		backUpStyledText.setForeground(swtResources.getColor(R.color_gray72));
 
		
		//备份数据说明
		projectGuiUtil.createStyledText(backUpComp, Messages.bar_backuppersonatsettitle, 3, 1);
		
		//间距
		frameUtil.createSpacer(backUpComp, 15);
		//恢复按钮
		restoreButton = projectGuiUtil.createCLabel(backUpComp, SWT.CENTER, Messages.base_restore);
		restoreButton.setLayoutData(backUpLabelData);
		restoreButton.setBackgroundImage(backupImage);
		
		//恢复数据说明
		projectGuiUtil.createStyledText(backUpComp, Messages.bar_restorepersonatsettitle, 3, 1);
		
		// Must run after both buttons exist, since the listeners are attached to backupButton and
		// restoreButton directly.
		addListeners();
	}
	
	private void addListeners(){
		//鼠标移动监听
		MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				// Leaving a button puts its normal image back, which also undoes a pressed image
				// left by mouseDown.
				if(e.getSource() == backupButton ){
					backupButton.setBackgroundImage(swtResources.getImage(R.person_backup));
				}else if(e.getSource() == restoreButton){
					restoreButton.setBackgroundImage(swtResources.getImage(R.person_backup));
				}
				
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// Entering a button shows the hover image on that button only.
				if(e.getSource() == backupButton ){
					backupButton.setBackgroundImage(swtResources.getImage(R.person_backupEnter));
				}else if(e.getSource() == restoreButton){
					restoreButton.setBackgroundImage(swtResources.getImage(R.person_backupEnter));
				}
			}
		};
		
		backupButton.addMouseTrackListener(mouseTrackListener);
		restoreButton.addMouseTrackListener(mouseTrackListener);
		
		//鼠标点击事件监听
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The pressed image stays until the pointer leaves, when mouseExit restores the
				// normal image.
				if(e.getSource() == backupButton ){
					backupButton.setBackgroundImage(swtResources.getImage(R.person_backupDown));
				}else if(e.getSource() == restoreButton){
					restoreButton.setBackgroundImage(swtResources.getImage(R.person_backupDown));
				}
			}
			
			@Override
			public void mouseClick(MouseEvent e) {
				// The cast requires this page to be hosted by a PersonSetShell.
				PersonSetShell psShell = (PersonSetShell) getParentFrame();
				if(e.getSource() == backupButton ){
					// With pending changes, the user is asked whether to apply them, and
					// onExtraAction runs only on confirmation. backupData is then called in every
					// case: confirmed, declined, or nothing pending.
					if(psShell.isApplyEnabled()){
						KSConfirmDialog dialog = new KSConfirmDialog(psShell.getShell(),Messages.base_changeinfo, Messages.base_changecontent);
						dialog.open();
						if(dialog.isConfirmed()){
							psShell.onExtraAction();
						}
					}
					//备份数据
					personSetCtrl.backupData(psShell);
				}else if(e.getSource() == restoreButton){
					//恢复数据
					personSetCtrl.restoreData(psShell);
				}
			}
		};
		
		backupButton.addMouseListener(mouseClickListener);
		restoreButton.addMouseListener(mouseClickListener);
	}

}
