package cn.jalsavel.main.dialoglist.VTree;

/**
 * 分组(头部)项：对话列表中的分组行，如等待中、我的对话、同事，选中状态即展开状态
 */
public class KSHeadItem extends KSItem {

	private static final long serialVersionUID = 5386122574631260945L;

	public KSHeadItem(KSTree tree, Object userObject) {
		super(tree, userObject);
	}

	public KSHeadItem(KSItem parentItem, Object userObject) {
		super(parentItem, userObject);
	}
}
