package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.status.SystemPShell;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.base.BaseCustInfoForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 同事列表的Tip：鼠标停在同事项上时显示同事的名称、状态和签名
 */
public class KSFellowTip extends SystemPShell {

	/** 同事名称 */
	private CLabel nameLabel;

	/** 同事状态 */
	private CLabel statusLabel;

	/** 同事签名 */
	private CLabel signatureLabel;

	/** 当前显示的同事 */
	private BaseCustInfoForm customerInfo;

	public KSFellowTip(Shell parent, int style) {
		super(parent, style);
	}

	@Override
	public void createContent(Composite parent) {
		parent.setLayout(frameUtil.createGridLayout(1));
		KsEnableVisiblePanel contentPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
		contentPanel.setLayout(frameUtil.createGridLayout(2));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 240;
		contentPanel.setLayoutData(gridData);

		nameLabel = createLabel(contentPanel, Messages.base_name, "");
		statusLabel = createLabel(contentPanel, Messages.base_status, "");
		signatureLabel = createLabel(contentPanel, Messages.base_signature, "");
	}

	/**
	 * 设置显示的同事信息
	 * @param customerInfo
	 */
	public void setCustomerInfo(BaseCustInfoForm customerInfo) {
		this.customerInfo = customerInfo;
		if (customerInfo == null) {
			return;
		}
		try {
			String name = frameUtil.getCustomerDisplayName(customerInfo);
			setTitle(name);
			nameLabel.setText(KSUtil.getString(name));
			statusLabel.setText(KSUtil.getString(frameUtil.getStatusText(customerInfo.getBaseStatus())));
			signatureLabel.setText(KSUtil.getString(customerInfo.getSignature()));
		} catch (Throwable t) {
			PrintInfoUtil.print("同事提示信息", t);
		}
	}

	/**
	 * 在同事项的右侧显示
	 * @param location 显示位置(屏幕坐标)
	 * @param bounds 同事项的位置
	 */
	public void show(Point location, Rectangle bounds) {
		if (customerInfo == null || isDisposed()) {
			return;
		}
		showAt(location, bounds);
	}
}
