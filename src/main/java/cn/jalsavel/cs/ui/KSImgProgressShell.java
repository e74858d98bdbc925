package cn.jalsavel.cs.ui;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.dialoglist.KSRecentContact;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 盖在窗口(或面板)上方的加载进度窗口，居中显示加载动画，加载完成后关闭
 */
public class KSImgProgressShell extends Shell implements ResourceInterface {

	private KSImgProgressBar progressBar;

	/**
	 * @param parent 父窗口
	 * @param text 动画下方的提示文字，为空时不显示
	 */
	public KSImgProgressShell(Shell parent, String text) {
		super(parent, SWT.NO_TRIM | SWT.TOOL);
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		setBackground(swtResources.getColor(R.color_white));
		setBackgroundMode(SWT.INHERIT_FORCE);

		progressBar = new KSImgProgressBar(this, SWT.NONE);
		progressBar.startAnimation(R.long_codeload, 200L, 8);
		GridData gd = (GridData) progressBar.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = text == null || text.length() == 0 ? SWT.CENTER : SWT.END;

		if (text != null && text.length() > 0) {
			Label label = new Label(this, SWT.NONE);
			label.setText(text);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, true));
		}
	}

	/**
	 * 盖在最近联系人面板上显示
	 * @param contact 最近联系人面板
	 * @param rect 面板在其父容器中的边界
	 */
	public void showOver(KSRecentContact contact, Rectangle rect) {
		Point location = contact.getParent().toDisplay(rect.x, rect.y);
		setBounds(location.x, location.y, rect.width, rect.height);
		setVisible(true);
	}

	@Override
	protected void checkSubclass() {
	}
}
