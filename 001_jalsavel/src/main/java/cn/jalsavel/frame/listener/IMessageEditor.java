package cn.jalsavel.frame.listener;

/**
 * 消息编辑器：坐席输入消息的编辑框（Chromium内核和IE内核两种实现）。
 */
public interface IMessageEditor {

	/** 插入带说明文字的图片 */
	boolean insertImageWithAlt(String path, String alt);

	/** 插入图片 */
	boolean insertImage(String path);

	/** 加粗 */
	boolean setBold(boolean bold);

	/** 斜体 */
	boolean setItalic(boolean italic);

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

}
