/*
 * Shows the domains bound to the current company's sites and offers two buttons.
 * createInnerContent builds a grey two-column panel and a white button bar, then calls initData,
 * which reads the site list from the memory service and writes it into the read-only text. The
 * modify button hands off to saveOrUpate, which opens the site management page and then closes
 * this dialog. Newbie opens this dialog from its own close, so it appears after the wizard.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.KSStyleText;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 设置组织关联 页面
 *
 */
public class NewbieOrg extends KSFrameDialog {

	/**
	 * Created in createInnerContent and written by initData, so initData only works after content
	 * creation.
	 */
	private KSStyleText domainText;

	public NewbieOrg(Shell parent) {
		super(parent);
	}
	@Override
	public void initShellLayout(Shell shell){
		shell.setText(Messages.system_alert_message);
		// Fixed size, so the domain list and tip must fit within this 370x210 frame.
		shell.setSize(370,210);
	}

	@Override
	public void createInnerContent(Composite dialogShellContent) {
		setCompactTitle(Messages.system_alert_message);

		Composite _bottomPanel = new Composite(dialogShellContent, SWT.NONE);
		_bottomPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// INHERIT_FORCE on the next line makes the label and tip draw on this grey too, while the
		// domain text sets its own white.
		_bottomPanel.setBackground(swtResources.getColor(R.color_grayf8));
		_bottomPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout _bottomPanelGl = new GridLayout(2,false);
		_bottomPanelGl.marginLeft = 20;
		_bottomPanelGl.marginTop = 15;
		_bottomPanelGl.marginRight = 20;
		_bottomPanelGl.verticalSpacing = 10;
		_bottomPanel.setLayout(_bottomPanelGl);

		projectGuiUtil.createLabel(_bottomPanel, SWT.NONE, Messages.newbie_org + "：").setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		// Read-only list of the bound domains, one per line.
		domainText = new KSStyleText(_bottomPanel, SWT.MULTI|SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL);
		GridData _domainTextLd = new GridData(GridData.FILL_HORIZONTAL);
		// The height hint caps the list at 60 pixels whatever the number of domains.
		_domainTextLd.heightHint = 60;
		domainText.setLayoutData(_domainTextLd);
		domainText.setLineSpacing(3);
		domainText.setBackground(swtResources.getColor(R.color_white));
		// The style requests both bars, but only the horizontal one stays visible, for long domain
		// names.
		domainText.getVerticalBar().setVisible(false);

		Label _tipLabel = projectGuiUtil.createLabel(_bottomPanel, SWT.NONE, Messages.newbie_orgtip);
		GridData _endLabelLd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans both columns below the label and domain list.
		_endLabelLd.horizontalSpan = 2;
		_tipLabel.setLayoutData(_endLabelLd);

		Composite _bottomBar = new Composite(dialogShellContent, SWT.NONE);
		GridData _bottomBarLd = new GridData(GridData.FILL_HORIZONTAL);
		_bottomBarLd.heightHint = 36;
		_bottomBar.setLayoutData(_bottomBarLd);
		// Six columns for three children keep the filler label and both buttons on a single row.
		GridLayout _bottomBarGl = new GridLayout(6,false);
		_bottomBarGl.marginRight = 15;
		_bottomBar.setLayout(_bottomBarGl);
		// Draws a one-pixel separator line at y=1 across the bar's top, then restores the previous
		// foreground so later painting keeps its colour.
		_bottomBar.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				GC g = e.gc;
				Composite _c = ((Composite)e.widget);
				Rectangle _rect = _c.getClientArea();
				Color _oldColor = g.getForeground();
				g.setForeground(swtResources.getColor(R.color_graycf));
				g.drawLine(0, 1, _rect.width, 1);
				g.setForeground(_oldColor);
			}
		});
		_bottomBar.setBackground(swtResources.getColor(R.color_white));
		_bottomBar.setBackgroundMode(SWT.INHERIT_FORCE);

		Label _leftTipLabel = projectGuiUtil.createLabel(_bottomBar);
		// Takes the spare width and pushes the two buttons to the right.
		_leftTipLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		okButton = new KSArrowBtn(_bottomBar, SWT.NONE);
		okButton.setLabel(Messages.newbie_modify);
		okButton.setHitArea(null);
		okButton.setForeground(swtResources.getColor(R.color_black));
		// Both buttons share the same five-frame image, so only their labels tell them apart.
		okButton.initImageWithFrames(R.auto_btn, 5, new Listener(){
			@Override
			public void handleEvent(Event arg0) {
				// The modify button opens the site management page and closes this dialog.
				saveOrUpate();
			}
		});
		((GridData)okButton.getLayoutData()).verticalIndent = 3;

		closeActionButton = new KSArrowBtn(_bottomBar, SWT.NONE);
		closeActionButton.setLabel(Messages.newbie_cancel);
		closeActionButton.setHitArea(null);
		closeActionButton.setForeground(swtResources.getColor(R.color_black));
		closeActionButton.initImageWithFrames(R.auto_btn, 5, new Listener(){
			@Override
			public void handleEvent(Event arg0) {
				// Cancel closes the frame shell directly and opens no page.
				getFrameShell().close();
			}
		});

		((GridData)closeActionButton.getLayoutData()).verticalIndent = 3;

		// Runs last so that domainText already exists when it is filled.
		initData();
	}

	@Override
	public void initData() {
		List<McCompanySiteInfoForm> siteList = LocalSourceCtrl.getInstance().getMemoryService().getCompanySites();
		StringBuilder siteStr = new StringBuilder();
		// A null list leaves the text empty.
		if(siteList != null){
			int len = siteList.size();
			for (int i = 0; i < len; i++) {
				McCompanySiteInfoForm siteForm = siteList.get(i);
				siteStr.append(KSUtil.getString(siteForm.getDomainBind()));
				// The newline goes only between entries: sites bound to "a.com" and "b.com" give
				// "a.com\nb.com" with no trailing newline.
				if(i != len-1) siteStr.append("\n");
			}
		}
		domainText.setStyleText(siteStr.toString());
	}

	@Override
	public boolean saveOrUpate() {
		// Opens the core browser at "cfgmgr/sitesmana", built from the two tab button names.
		MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name()+"/"+JobConstant.KSTabButton.sitesmana.name());
		// The page is requested first, then the dialog closes.
		close();
		// Always reports success once the page is requested.
		return true;
	}

}
