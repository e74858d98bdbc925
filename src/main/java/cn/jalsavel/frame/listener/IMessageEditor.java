package cn.jalsavel.frame.listener;

import cn.jalsavel.frame.contents.KsCommCommand;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;

/**
 * 消息编辑器：坐席输入消息的编辑框（Chromium内核和IE内核两种实现）。
 */
public interface IMessageEditor {

	/** 插入带说明文字的图片 */
	boolean insertImageWithAlt(String path, String alt);

	/** 插入图片 */
	boolean insertImage(String path);

	/** 插入本地图片文件 */
	boolean insertImageFile(String path);

	/** 插入html内容 */
	boolean insertHtml(String html);

	/** 设置html内容 */
	boolean setHtmlContent(String html, boolean forceStyle);

	/** 读取带样式的内容，结果同时交给回调 */
	String getStyledContent(KsCommCommand callback);

	/** 读取消息内容 */
	String getMsgContent2();

	/** 清空内容 */
	boolean clearContent();

	/** 是否可以发送 */
	boolean getSendFlag();

	/** 设置发送键 */
	boolean handleKey(int keyCode);

	/** 执行脚本并返回结果 */
	Object evaluate(String script);

	/** 加粗 */
	boolean setBold(boolean bold);

	/** 斜体 */
	boolean setItalic(boolean italic);

	/** 文字颜色 */
	boolean setColor(RGB rgb);

	/** 应用输入框背景 */
	boolean applyInputBackground();

	/** 字体大小 */
	boolean setFontSize(int size);

	/** 删除线 */
	boolean setStrikethrough(boolean strikethrough);

	/** 字体 */
	boolean setFontFamily(String family);

	/** 下划线 */
	boolean setUnderline(boolean underline);

	/** 编辑框获得焦点 */
	void focusEditor();

	/** 插入链接 */
	boolean createLink(String url);

	/** 字体大小（文字） */
	void setFontSizeText(String fontSize);

	/** 读取编辑框文字，结果同时交给回调 */
	String requestEditorText(KsCommCommand callback);

	/** 编辑框失去焦点 */
	void blurEditor();

	/** 显示/隐藏文本框 */
	boolean showTextarea(boolean show);

	/** 取消链接 */
	boolean cancelLink();

	/** 编辑器控件 */
	Control getControl();

	/** 编辑器页面 */
	String buildHtmlPage();

	void setVisible(boolean visible);

	boolean setFocus();

	boolean forceFocus();

	boolean getEnabled();

}
