package cn.jalsavel.frame.layout;

import org.eclipse.swt.SWT;

/**
 * 边框布局的布局数据：区域（SWT.TOP、SWT.BOTTOM、SWT.LEFT、SWT.RIGHT、SWT.CENTER）和宽高，
 * 宽高为SWT.DEFAULT时取控件的首选大小。
 */
public class BorderData {

	public int region = SWT.CENTER;
	public int widthHint = SWT.DEFAULT;
	public int heightHint = SWT.DEFAULT;

	public BorderData() {
	}

	public BorderData(int region, int widthHint) {
		this.region = region;
		this.widthHint = widthHint;
	}

	public BorderData(int region, int widthHint, int heightHint) {
		this.region = region;
		this.widthHint = widthHint;
		this.heightHint = heightHint;
	}

}
