/*
 * Builds the hover tip with tags, source account, sex, phone, company, dialog count, optional
 * service staff and last contact time rows. Each row is named with KS.NAME so
 * KSPublicTip.showVisitorInfo can fill it from the visitor map. It never sets titleLabel, so the
 * account-type title switch in that method has no effect here. Its empty initData leaves tagList
 * null, so the tags row is filled with "". createContent must run before showVisitorInfo because
 * it creates contentPanel.
 */
package cn.jalsavel.main.dialoglist.Micro;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 微博的Tip.
 */
public class KSWeiboTip  extends KSPublicTip{
	
	public KSWeiboTip(Composite parentComposite, Shell parentShell, int style) {
		super(parentComposite,parentShell,style);
	}
	
	@Override
	public void createContent(Composite parent) {
		parent.setLayout(frameUtil.createGridLayout(1));
		
		tipWidth = 340;
		
		//顶部汇总面板
		contentPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		// dirsirMode widens the margins to 15 left, 5 right and 10 bottom, and below it replaces
		// the tag and sex titles with padded literals.
		if(dirsirMode){
			GridLayout gridLayout = frameUtil.createGridLayout(2);
			gridLayout.marginLeft = 15;
			gridLayout.marginRight = 5;
			gridLayout.marginBottom = 10;
			contentPanel.setLayout(gridLayout);
		}else{
			contentPanel.setLayout(frameUtil.createGridLayout(2));
		}
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = tipWidth;
		contentPanel.setLayoutData(gridData);
		
		String micro_tag = Messages.micro_tag;
		if(dirsirMode) micro_tag = "标      签";
		CLabel tags=createLabel(contentPanel, micro_tag, "");
		tags.setData(KS.NAME, "tags");
		
		// Spans both grid columns (horizontal span 2) so the line crosses the whole panel.
		projectGuiUtil.createLabel(contentPanel, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		int descmysql = 0;
		// This row title stays fixed, because titleLabel is not taken from this row.
		CLabel accountName=createLabel(contentPanel, "来源微博", descmysql+"");
		accountName.setData(KS.NAME, "accountName");
		
		String micro_sex = Messages.micro_sex;
		if(dirsirMode) micro_sex = "性      别";
		CLabel wxSex=createLabel(contentPanel, micro_sex, descmysql+"");
		wxSex.setData(KS.NAME, "wxSex");
		CLabel phone=createLabel(contentPanel, Messages.micro_phone, descmysql+"");
		phone.setData(KS.NAME, "phone");
		CLabel compName=createLabel(contentPanel, Messages.micro_comname, descmysql+"");
		compName.setData(KS.NAME, "compName");
		CLabel dialogCount=createLabel(contentPanel, Messages.micro_num, descmysql+"");
		dialogCount.setData(KS.NAME, "dialogCount");
		// The staff row exists only when this flag is true; it is named "joinCsIds" to receive the
		// joined staff names.
		if (KSKey.ISMICROLIST) {//false-表示=会话框；true-表示=会话列表
			CLabel joinCsNames=createLabel(contentPanel, Messages.micro_service, descmysql+"");
			joinCsNames.setData(KS.NAME, "joinCsIds");
		}
		projectGuiUtil.createLabel(contentPanel, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		CLabel lastDialogTime=createLabel(contentPanel, Messages.micro_touchtime, descmysql+"");
		lastDialogTime.setData(KS.NAME, "lastDialogTime");
		
		// Called last so any loading happens after the panel and its rows exist.
		this.initData();
	}
	
	@Override
	public void initData(){
		
	}
}
