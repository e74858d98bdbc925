/*
 * Dialog for setting card tags on a batch of history records chosen by the caller. The user picks
 * tags in a VisitorTagPanel placed inside a vertically scrolling area, and saveOrUpate sends the
 * selected tag ids, the panel's first type id as the main type, and the caller's record list to
 * the controller. The dialog closes itself when the controller reports success.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.visCard.VisitorTagPanel;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class EditorClientType extends KSFrameDialog {

	private VisitorHistoryRecordCtrl recordCtrl;
	private OcHdVisitorInfoForm visitorInfo;
	/**
	 * Records chosen by the caller; passed unchanged to updateClientTypes.
	 */
	private List<Object> list;
	private Composite mainComposite;
	private KSScrollComposite scrolledComposite;
	private VisitorTagPanel panel;

	public EditorClientType(Shell parentShell, VisitorHistoryRecordCtrl recordCtrl, List<Object> list) {
		super(parentShell);
		this.recordCtrl = recordCtrl;
		this.list = list;
	}

	@Override
	public void createInnerContent(Composite innerCom) {
		setCompactTitle(Messages.card_servicetype);

		Composite cardComposite = new Composite(innerCom, SWT.NONE);
		cardComposite.setLayout(new FillLayout());
		GridData cardData = new GridData(GridData.FILL_BOTH);
		cardData.horizontalSpan = 2;
		cardComposite.setLayoutData(cardData);
		// All form widgets go into this scroll composite's content, and the same scroll composite
		// is given to the tag panel.
		scrolledComposite = new KSScrollComposite(cardComposite, true, SWT.V_SCROLL);

		Composite mainComposite = scrolledComposite.getContent();
		mainComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		mainComposite.setBackground(swtResources.getColor(R.color_white));
		mainComposite.setLayout(new GridLayout(2, false));

		Composite promptComposite = new Composite(mainComposite, SWT.NONE);
		GridData promptData = new GridData(GridData.FILL_HORIZONTAL);
		promptData.horizontalSpan = 2;
		promptData.heightHint = 38;
		promptComposite.setLayoutData(promptData);
		promptComposite.setBackgroundImage(swtResources.getImage(R.history_hTitle2));
		promptComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginLeft = 8;
		layout.marginRight = 10;
		promptComposite.setLayout(layout);

		CLabel tip = projectGuiUtil.createCLabel(promptComposite, SWT.NONE, Messages.base_prompt + "：所勾选的记录中，只修改有名片的名片标签");
		tip.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		tip.setImage(swtResources.getImage(R.base_promptGif));

		projectGuiUtil.createRightLabel(mainComposite, "名片标签：");
		GridData typeLabelData = new GridData(GridData.FILL_HORIZONTAL);
		typeLabelData.heightHint = 17;

		GridData layoutData2 = new GridData(SWT.FILL, GridData.CENTER, false, true);
		layoutData2.widthHint = 280;
		panel = new VisitorTagPanel(mainComposite, SWT.NONE, null, scrolledComposite);
		panel.setLayoutData(layoutData2);

		createDefaultButtonBar(innerCom);
	}

	@Override
	public boolean saveOrUpate() {
		// The first type id is converted to an Integer and sent as the main type, while the full
		// selection goes as a list of Long ids.
		Integer mainTypeId = KSUtil.getInteger(panel.getFirstTypeId());
		List<Long> gjTypeIds = panel.getSelectedTypeIds();
		setProgressVisible(true);
		// The controller gets the whole record list; which records are actually changed is left to
		// updateClientTypes.
		this.recordCtrl.updateClientTypes(gjTypeIds, mainTypeId, list, new KsCommCommandImpl(this) {

			@Override
			public void doResult(Object rt) {
				// Closing happens only here, once the update succeeds.
				close();
			}

		});
		// Returns true right after dispatching, before the asynchronous result arrives.
		return true;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.card_servicetype);
		shell.setSize(390, 240);
	}

}
