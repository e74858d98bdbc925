/*
 * Builds the hover tip variant with nickname, account, dialog count, optional service staff and
 * last contact time rows, and no sex, phone, company or tags rows. Each row is named with KS.NAME
 * so KSPublicTip.showVisitorInfo can fill it from its visitor map. createContent sets contentPanel
 * and titleLabel, which that method needs. initData does nothing here, so tagList stays null and
 * no tag matching runs for this tip.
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
 * 微信的Tip.
 */
public class KSMiniAppTip  extends KSPublicTip{
	
	public KSMiniAppTip(Composite parentComposite, Shell parentShell, int style) {
		super(parentComposite,parentShell,style);
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(frameUtil.createGridLayout(1));
		
		tipWidth = 340;
		
		//顶部汇总面板
		contentPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		// dirsirMode adds margins of 15 left, 5 right and 10 bottom; other modes use the plain
		// two-column layout.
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
		
		
		String micro_nickname = Messages.micro_nickname;
		if(dirsirMode) micro_nickname = "昵      称";
		// The row is named "wxNick", so it shows that key of the visitor map; a map without that
		// key leaves the row empty.
		CLabel wxNick=createLabel(contentPanel, micro_nickname, "");
		wxNick.setData(KS.NAME, "wxNick");
		
		projectGuiUtil.createLabel(contentPanel, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		int descmysql = 0;
		CLabel accountName=createLabel(contentPanel, "微信小程序", descmysql+"");
		accountName.setData(KS.NAME, "accountName");
		//取该行的标题Label, 没有时用该行本身.
		titleLabel = (CLabel) accountName.getData("title");
		if (titleLabel == null) {
			titleLabel = accountName;
		}
		
		CLabel dialogCount=createLabel(contentPanel, Messages.micro_num, descmysql+"");
		dialogCount.setData(KS.NAME, "dialogCount");
		// Without this row, the "joinCsIds" entry computed in showVisitorInfo is not shown.
		if (KSKey.ISMICROLIST) {//false-表示=会话框；true-表示=会话列表
			CLabel joinCsNames=createLabel(contentPanel, Messages.micro_service, descmysql+"");
			joinCsNames.setData(KS.NAME, "joinCsIds");
		}
		CLabel lastDialogTime=createLabel(contentPanel, Messages.micro_touchtime, descmysql+"");
		lastDialogTime.setData(KS.NAME, "lastDialogTime");
		
		this.initData();
	}
	
	@Override
	public void initData(){
		
	}
	
}
