package cn.jalsavel.main.shortcut.common;

/**
 * 常用语树的叶子项：一条常用语(或机器人知识、回复语)，挂在类型项下或直接挂在树上
 */
public class CommonLangItem extends CommonItem {

	/** serialVersionUID */
	private static final long serialVersionUID = 2817393925063912870L;

	public CommonLangItem(CommonTree parent, Object userObject) {
		super(parent, userObject);
	}

	public CommonLangItem(CommonItem parentItem, Object userObject) {
		super(parentItem, userObject);
	}

	/**
	 * @param index 在父项中的位置，-1表示追加到末尾
	 */
	public CommonLangItem(CommonItem parentItem, Object userObject, int index) {
		super(parentItem, userObject, index);
	}
}
