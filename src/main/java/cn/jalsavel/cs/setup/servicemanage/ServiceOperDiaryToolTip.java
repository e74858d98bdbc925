/*
 * Builds a small tool-style popup that shows one operation-log entry: login name, log type, time
 * and a scrollable description. buildLayout creates the shell, a title bar with a close button and
 * a two-column content panel. The panel's value controls are tagged with the keys loginName,
 * logType, logDate and logNote. fillData hands a map to fillControls for that panel, and showTip
 * opens the shell. The popup closes itself when it loses focus or its close button is clicked,
 * after which it cannot be shown again.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ServiceOperDiaryToolTip extends PublicShell {

	private Shell tipShell;
	/**
	 * Set by hideTip and never cleared, so callers can use isClosed to tell that a new tip is
	 * needed.
	 */
	private boolean closed = false;
	private Composite contentPanel;

	protected ServiceOperDiaryToolTip(Composite pc) {
		super(pc);
	}

	@Override
	public void buildLayout(Composite pc) {
		// A separate tool shell owned by the caller's shell, fixed at 350 by 180 pixels.
		tipShell = new Shell(pc.getShell(), SWT.TOOL);
		tipShell.setLayout(frameUtil.createZeroMarginLayout(1));
		tipShell.setBackground(swtResources.getColor(R.color_blueed));
		tipShell.setBackgroundMode(SWT.INHERIT_FORCE);
		tipShell.setSize(350, 180);
		frameUtil.initShell(tipShell);
		
		// 窗口失去焦点时关闭
		tipShell.addShellListener(new ShellAdapter() {
			// Any loss of activation, such as a click elsewhere, closes the tip.
			public void shellDeactivated(ShellEvent e) {
				hideTip();
			}
		});

		Composite titleComposite = new Composite(tipShell, SWT.NONE);
		GridLayout gridLayout = frameUtil.createZeroMarginLayout(2);
		gridLayout.marginTop = 2;
		gridLayout.marginLeft = gridLayout.marginRight = 5;
		gridLayout.marginBottom = 2;
		titleComposite.setLayout(gridLayout);
		titleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		CLabel titleLabel = projectGuiUtil.createCLabel(titleComposite,SWT.NONE, Messages.service_operationdiary);
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		
		Label closeLabel = projectGuiUtil.createLabel(titleComposite,SWT.NONE);
		closeLabel.setImage(swtResources.getImage(R.cm_bcls));
		// The close label swaps between three images: pressed on mouse down, hover on enter,
		// normal on exit; a complete click closes the tip.
		closeLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				hideTip();
			}
			@Override
			public void mouseDown(MouseEvent e) {
				((Label) e.widget).setImage(swtResources.getImage(R.cm_dcls));
			}
		});
		closeLabel.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				((Label) e.widget).setImage(swtResources.getImage(R.cm_ecls));
			}

			@Override
			public void mouseExit(MouseEvent e) {
				((Label) e.widget).setImage(swtResources.getImage(R.cm_bcls));
			}
		});
		addSeparator();

		contentPanel = new Composite(tipShell, SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout1 = new GridLayout(2, false);
		contentPanel.setLayout(gridLayout1);
		// Each row adds two cells, a right-aligned caption and a value control, which fills one
		// line of the two-column grid.
		addSimpleRow(contentPanel, Messages.base_loginname, "loginName");
		addSimpleRow(contentPanel, Messages.service_logstype, "logType");
		addSimpleRow(contentPanel, Messages.base_operatetimes, "logDate");
		addRow(contentPanel, Messages.base_operatedescribe, "logNote", false);
		
		// A 2-pixel coloured strip closes off the bottom of the popup.
		Composite cp = new Composite(tipShell, SWT.NONE);
		GridData sepLabelLD = new GridData(GridData.FILL_HORIZONTAL);
		sepLabelLD.heightHint = 2;
		cp.setLayoutData(sepLabelLD);
		cp.setBackground(swtResources.getColor(R.color_blueb9));

	}

	private void addSimpleRow(Composite contentPanel, String label, String keyName) {
		addRow(contentPanel, label, keyName, true);
	}

	private void addRow(Composite contentPanel, String label, String keyName, boolean isSimple) {
		Label titleLabel = projectGuiUtil.createRightLabel(contentPanel, label + "：");
		GridData gridData = (GridData) titleLabel.getLayoutData();
		// Captions grab extra vertical space and sit at the top, so they line up with the first
		// line of the taller description box.
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = SWT.BEGINNING;
		
		if(isSimple) {
			Label valueLabel = projectGuiUtil.createLabel(contentPanel, SWT.WRAP);
			valueLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			valueLabel.setData(KS.NAME, keyName);
		} else {
			// 多行可换行的只读文本
			StyledText valueLabel = projectGuiUtil.createStyledText(contentPanel, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
			// The description box starts out holding the caption text itself.
			valueLabel.setText(label);
			valueLabel.setLeftMargin(1);
			GridData descLabelsGD = new GridData(GridData.FILL_HORIZONTAL);
			// Fixed 80-pixel height; longer descriptions wrap and scroll vertically.
			descLabelsGD.heightHint = 80;
			valueLabel.setLayoutData(descLabelsGD);
			valueLabel.setLineSpacing(5);
			valueLabel.setData(KS.NAME, keyName);
		}
	}

	private void addSeparator() {
		Label separateLabel = projectGuiUtil.createLabel(tipShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separateLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	public void fillData(Map<String, Object> map) {
		PrintInfoUtil.print("-----map: " + map);
		// The KS.NAME tags set in addRow are the keys the map is expected to carry.
		frameUtil.fillControls(contentPanel, map);
	}

	public void showTip() {
		// Must run before hideTip, which sets tipShell to null.
		tipShell.open();
	}

	public void hideTip() {
		this.closed = true;
		// Guarded so repeated calls do nothing after the first close, for example deactivation
		// following the close button.
		if (tipShell != null && !tipShell.isDisposed()) {
			tipShell.close();
			tipShell = null;
		}
	}

	public boolean isClosed() {
		return closed;
	}

}
