/*
 * Builds a hover tip for a dialog-list visitor as a two-column panel of named rows: tags, account,
 * sex, phone, company, dialog count, optional service staff and last contact time.
 * KSPublicTip.showVisitorInfo later fills these rows by matching each row's KS.NAME value to a key
 * of the queried visitor map. createContent must run before showVisitorInfo, because it sets
 * contentPanel and titleLabel. It also starts an asynchronous tag query whose result feeds the
 * tag-name matching in the parent.
 */
package cn.jalsavel.main.dialoglist.Micro;

import cn.jalsavel.cs.micro.KSMicroTagCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 微信的Tip.
 */
public class KSMicroTip  extends KSPublicTip{
	
	public KSMicroTip(Composite parentComposite, Shell parentShell, int style) {
		super(parentComposite,parentShell,style);
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(frameUtil.createGridLayout(1));
		
		tipWidth = 340;
		
		//顶部汇总面板
		contentPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		// dirsirMode gives the panel extra margins (left 15, right 5, bottom 10), and below it
		// swaps in padded literal row titles.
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
		
		projectGuiUtil.createLabel(contentPanel, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Value cells start as "0" (descmysql is 0) until fillControl overwrites them with visitor
		// data.
		int descmysql = 0;
		CLabel accountName=createLabel(contentPanel, "公  众  号", descmysql+"");
		accountName.setData(KS.NAME, "accountName");
		//取该行的标题Label, 没有时用该行本身.
		titleLabel = (CLabel) accountName.getData("title");
		if (titleLabel == null) {
			titleLabel = accountName;
		}
		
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
		// Only when this flag is true does a staff row exist; otherwise the "joinCsIds" entry
		// built in showVisitorInfo has no control to land in.
		if (KSKey.ISMICROLIST) {//false-表示=会话框；true-表示=会话列表
			// The row is named "joinCsIds" to match the map key, which showVisitorInfo fills with
			// comma-joined staff names rather than ids.
			CLabel joinCsNames=createLabel(contentPanel, Messages.micro_service, descmysql+"");
			joinCsNames.setData(KS.NAME, "joinCsIds");
		}
		projectGuiUtil.createLabel(contentPanel, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		CLabel lastDialogTime=createLabel(contentPanel, Messages.micro_touchtime, descmysql+"");
		lastDialogTime.setData(KS.NAME, "lastDialogTime");
		
		this.initData();
	}
	
	
	@Override
	public void initData() {
		//查询打标的信息.
		KSMicroTagCtrl.getInstance().queryTagsAsync("wx_queryTags", null, new KsCommCommandImpl((Shell)this.getShell()) {

			@Override
			public void onResult(Object obj) {
				tagList = (List) obj;
			}
		});
	}
}
