package cn.jalsavel.main.dialoglist.KTree;

/**
 * 分组(头部)项：对话列表中的分组行，如等待中、我的对话、同事，选中状态即展开状态
 */
public class KHeadItem extends KItem {

	private static final long serialVersionUID = -2493402760683541707L;

	public KHeadItem(KTree parent, Object userObject, int index) {
		super(parent, userObject, index);
	}

	public KHeadItem(KItem parent, Object userObject, int index) {
		super(parent, userObject, index);
	}
}
