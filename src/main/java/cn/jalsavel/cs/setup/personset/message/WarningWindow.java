/*
 * Builds the settings page for five popup-window notification switches and moves their values
 * between the page and stored configuration. buildFields lays out a description, a header bar and
 * one row per notification, each ending in a toggle label tagged with a config key. initData and
 * the arrow button both read the values for those keys through personSetCtrl and push them into
 * the toggles with fillValues. saveOrUpate collects every named control into a fresh map and hands
 * it to personSetCtrl for saving. The key strings passed to setControlName must match those in
 * getToggleKeys for loading to reach the toggles.
 */
package cn.jalsavel.cs.setup.personset.message;

import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WarningWindow extends WarningContent {
	private Composite contentComposite;
	private KSArrowBtn arrowBtn;

	public WarningWindow(Composite parent) {
		super(parent);
	}

	@Override
	public void buildContent() {
		title = Messages.bar_warningwindow;
	}

	@Override
	public String getValidationError() {
		return null;
	}

	@Override
	public void buildFields(Composite parent) {
		// Inner composite that initData, the arrow button and saveOrUpate all use as the root of
		// the control walk.
		contentComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginRight = 36;
		layout.marginLeft = 15;
		contentComposite.setLayout(layout);

		frameUtil.addSpacer(contentComposite, 5);
		projectGuiUtil.createLabel(contentComposite, SWT.NONE, Messages.mysetup_window_desc).setForeground(swtResources.getColor(R.color_gray72));
		frameUtil.addSpacer(contentComposite, 7);

		// Header bar of three cells, matching the three columns of the rows below.
		Composite titleComp = new Composite(contentComposite, SWT.NONE);
		titleComp.setLayoutData(new GridData(768));
		titleComp.setBackgroundImage(swtResources.getImage(R.person_bar));
		GridLayout titleLayout = frameUtil.createGridLayout(3);
		titleLayout.marginRight = 35;
		titleComp.setLayout(titleLayout);

		CLabel label = createFixedHeightCLabel(titleComp, SWT.NONE);
		label.setText(Messages.base_type);

		Label imageLabel = projectGuiUtil.createLabel(titleComp);
		imageLabel.setImage(swtResources.getImage(R.person_wal));

		Label statusLabel = projectGuiUtil.createLabel(titleComp, SWT.LEFT, Messages.base_status);
		GridData statusLayoutData = new GridData();
		statusLayoutData.widthHint = 80;
		titleLayout.marginRight = 5;
		statusLabel.setLayoutData(statusLayoutData);

		// Three-column grid that holds every bubble row.
		Composite c = new Composite(contentComposite, SWT.NONE);
		GridLayout cLayout = frameUtil.createGridLayout(3);
		cLayout.marginTop = 3;
		cLayout.marginRight = 5;
		cLayout.marginBottom = 10;
		c.setLayout(cLayout);
		c.setLayoutData(new GridData(768));

		// Each returned toggle is tagged with the config key that loads and saves it.
		setControlName(createBubbleRow(c, Messages.bubble_newmessag, Messages.popup_window_newmessag), "w_nm");
		setControlName(createBubbleRow(c, Messages.bubble_newvisitor, Messages.popup_window_newvisitor), "w_nv");
		setControlName(createBubbleRow(c, Messages.bubble_newdialog, Messages.popup_window_newdialog), "w_nd");
		setControlName(createBubbleRow(c, Messages.bubble_newtransfer, Messages.popup_window_newtransfer), "w_nt");
		setControlName(createBubbleRow(c, Messages.bubble_newcolleague, Messages.popup_window_newcolleague), "w_cl");

		// Reloads the toggles from stored configuration when clicked.
		arrowBtn = createArrowButton(contentComposite, Messages.base_default);
		bindArrowClick();

		bindModifyListener(parent);
	}

	private void bindArrowClick() {
		MouseClickListener listener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// Only reacts when the event source is the arrow button itself.
				if (e.getSource() == arrowBtn) {
					Map<String, Object> vo = personSetCtrl.getConfigValues(getToggleKeys());
					fillValues(contentComposite, vo);
					refreshDialogState();
				}
			}
		};
		arrowBtn.addMouseListener(listener);
	}

	/**
	 * Each row fills whole grid lines of three columns: a 2 px spacer, then title, hidden spacer
	 * and toggle, then 1 px and 2 px spacers and a hidden separator.
	 */
	private Label createBubbleRow(Composite parent, String title, String description) {

		Label titleLab = projectGuiUtil.createLabel(parent);
		GridData cGd = new GridData(GridData.FILL_HORIZONTAL);
		cGd.heightHint = 2;
		cGd.horizontalSpan = 3;
		cGd.verticalIndent = 5;
		titleLab.setLayoutData(cGd);

		CLabel label = createFillCLabel(parent, SWT.LEFT);
		label.setText(title + " ");
		createHiddenLabel(parent);

		// Starts on; initData later replaces this with the stored value.
		Label turnLabel = createToggleLabel(parent, SWT.CENTER, true);

		titleLab = projectGuiUtil.createLabel(parent);
		cGd = new GridData(GridData.FILL_HORIZONTAL);
		cGd.horizontalSpan = 3;
		cGd.heightHint = 1;
		cGd.widthHint = 1;
		titleLab.setLayoutData(cGd);

		titleLab = projectGuiUtil.createLabel(parent);
		cGd = new GridData(GridData.FILL_HORIZONTAL);
		cGd.heightHint = 2;
		cGd.horizontalSpan = 3;
		titleLab.setLayoutData(cGd);

		projectGuiUtil.createHSeparator(parent, 3).setVisible(false);
		return turnLabel;
	}



	@Override
	public void initData() {
		// The fill runs between updateDialogFilter(false) and updateDialogFilter(true).
		updateDialogFilter(false);
		// Keys match the control names, so fillValues sets each toggle from its own entry.
		Map<String, Object> vo = personSetCtrl.getConfigValues(getToggleKeys());
		fillValues(contentComposite, vo);
		updateDialogFilter(true);
	}

	@Override
	public boolean saveOrUpate() {
		// A fresh map holds exactly the named controls found under contentComposite.
		Map<String, Object> map = new HashMap<String, Object>();
		collectValues2(contentComposite, map);
		personSetCtrl.saveConfigValues(contentComposite.getShell(), map);
		// Reports success regardless of what the save call did.
		return true;
	}

	/**
	 * Same five keys, in the same order, as the setControlName calls in buildFields.
	 */
	private String[] getToggleKeys() {
		String[] keyArr = new String[5];
		keyArr[0] = "w_nm";
		keyArr[1] = "w_nv";
		keyArr[2] = "w_nd";
		keyArr[3] = "w_nt";
		keyArr[4] = "w_cl";
		return keyArr;
	}

}
