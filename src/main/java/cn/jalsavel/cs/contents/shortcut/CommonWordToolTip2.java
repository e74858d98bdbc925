/*
 * Fills a base dialog tool tip with a phrase's content. initComponents adds a read-only, wrapping,
 * scrolling text area and sets the tip width. showData sets the title and shows a phrase form's
 * HTML content as plain text.
 */
package cn.jalsavel.cs.contents.shortcut;

import cn.jalsavel.cs.contents.dialoglist.base.BaseDialogToolTip;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * 常用语预览窗口
 */
public class CommonWordToolTip2 extends BaseDialogToolTip<Object> {

	private StyledText contentText;

	int maxWidth = 200;

	/**
	 * 构造方法
	 * @param parent  Composite
	 */
	public CommonWordToolTip2(Composite parent) {
		super(parent);
	}

	@Override
	public void initComponents() {

		contentText = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);

		GridData gridData = new GridData(1808);
		gridData.heightHint = 80;
		gridData.widthHint = 260;
		contentText.setLineSpacing(3);
		gridData.horizontalSpan = 2;
		contentText.setLayoutData(gridData);

		// Disabling the text area leaves it for display only.
		contentText.setEnabled(false);

		//设置大小 
		setTipSize(340, null);
	}

	@Override
	public void showData(Object obj) {
		setTitle("常用语内容");

		// A null object, or any object that is not a phrase form, leaves the previous text in
		// place; only the title is set.
		if (obj == null) {
			return;
		}
		if (obj instanceof CcCommonLangForm) {
			CcCommonLangForm form = (CcCommonLangForm) obj;

			String content = form.getContent();
			contentText.setText(HtmlUtil.Html2Text(KSUtil.getString(content)));
		}
	}

}
