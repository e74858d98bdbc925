package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;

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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 确认窗口：确认按钮调用saveOrUpate，取消按钮调用onCancel，由子类实现。
 * 确认和取消按钮的文字可以修改，取消文字为空时不显示取消按钮。
 */
public abstract class KSConfirm2015 extends KSHintDialog {

	private String hint;
	private String message;
	private String confirmText = Messages.base_ok;
	private String cancelText = Messages.base_cancel;

	public KSConfirm2015(Shell shell, String hint) {
		super(shell, 2);
		this.hint = hint;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setConfirmText(String confirmText) {
		this.confirmText = confirmText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	@Override
	public void createBottomBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 36;
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(3, false));
		// 顶部分隔线
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle r = ((Composite) e.widget).getClientArea();
				Color oldColor = gc.getForeground();
				gc.setForeground(swtResources.getColor(R.color_graycf));
				gc.drawLine(0, 1, r.width, 1);
				gc.setForeground(oldColor);
			}
		});
		composite.setBackground(swtResources.getColor(R.color_white));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);

		projectGuiUtil.createLabel(composite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton = new KSArrowBtn(composite, SWT.NONE);
		okButton.setLabel(confirmText);
		okButton.setHitArea(null);
		okButton.setForeground(swtResources.getColor(R.color_black));
		okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
			public void handleEvent(Event event) {
				saveOrUpate();
			}
		});
		((GridData) okButton.getLayoutData()).verticalIndent = 3;

		if (KSUtil.isNotEmpty(cancelText)) {
			cancelButton = new KSArrowBtn(composite, SWT.NONE);
			cancelButton.setLabel(cancelText);
			cancelButton.setHitArea(null);
			cancelButton.setForeground(swtResources.getColor(R.color_black));
			cancelButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
				public void handleEvent(Event event) {
					onCancel();
				}
			});
			((GridData) cancelButton.getLayoutData()).verticalIndent = 3;
		}
	}

	@Override
	public void setupContent() {
		Composite content = titleLabel.getParent();
		getShell().setText(Messages.system_alert_message);
		setCompactTitle(Messages.system_alert_message);
		titleLabel.setText(KSUtil.getString(hint));
		// 没有详细内容时隐藏内容框
		if (KSUtil.isEmpty(message)) {
			messageText.setVisible(false);
		} else {
			messageText.setText(message);
		}
		content.layout();
	}

	@Override
	public abstract boolean saveOrUpate();

	@Override
	public abstract void onCancel();

}
