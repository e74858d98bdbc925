package org.eclipse.swt.widgets;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;

/**
 * 消息输入框。每个按键先交给keyPressed：默认处理（调用super.keyPressed）时按键照常输入，
 * 子类不调用默认处理时按键被拦下（例如回车发送消息）。
 * 剪贴板中是图片时，Ctrl+V调用pasteImg，由子类粘贴图片。
 */
public class KSStyleText extends StyledText {

	public KSStyleText(Composite parent, int style) {
		super(parent, style);
		addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent event) {
				// 先拦下，由keyPressed决定是否照常输入
				event.doit = false;
				keyPressed(event);
			}
		});
	}

	/**
	 * 按键的默认处理：照常输入；Ctrl+V且剪贴板中是图片时粘贴图片
	 */
	public void keyPressed(KeyEvent e) {
		e.doit = true;
		if ((e.stateMask & SWT.MOD1) != 0 && (e.keyCode == 'v' || e.keyCode == 'V')) {
			Clipboard clipboard = new Clipboard(getDisplay());
			try {
				if (clipboard.getContents(ImageTransfer.getInstance()) != null) {
					e.doit = false;
					pasteImg();
				}
			} finally {
				clipboard.dispose();
			}
		}
	}

	/**
	 * 粘贴剪贴板中的图片，由子类实现
	 */
	public void pasteImg() {
	}

	/**
	 * 设置输入框的内容
	 */
	public void setStyleText(String text) {
		setText(text == null ? "" : text);
		setSelection(getCharCount());
	}

	/**
	 * 在光标处插入彩色文字（@某人）
	 */
	public void ReplaceColor(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		int offset = getSelection().x;
		insert(text);
		StyleRange range = new StyleRange(offset, text.length(), getDisplay().getSystemColor(SWT.COLOR_BLUE), null);
		setStyleRange(range);
		setSelection(offset + text.length());
	}

	/**
	 * 按个人设置修改输入框的背景色
	 */
	public void changeInputBg() {
		MySetupDao myDao = MySetupDao.newInstance();
		SWTResourceManager swtResources = SWTResourceManager.getInstance();
		if (myDao.getBooleanConfigValue("a_ci_bg_e")) {
			String bgCol = myDao.getStringConfigValue("a_ci_bg");
			if (KSUtil.isEmpty(bgCol)) {
				bgCol = "#ffffff";
			}
			setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(bgCol)));
		} else {
			setBackground(swtResources.getColor(KSRName.getInstance().color_white));
		}
	}

}
