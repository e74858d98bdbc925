package cn.jalsavel.frame;

import cn.jalsavel.cs.util.ProjectGuiUtil;

/**
 * The shared singletons of ResourceInterface plus the control factory, and the three steps every
 * window or panel goes through: fill its data, save it, and repaint it for a new skin.
 */
public interface ResourceUiInterface extends ResourceInterface {

	ProjectGuiUtil projectGuiUtil = ProjectGuiUtil.getInstance();

	/**
	 * 初始化数据
	 */
	void initData();

	/**
	 * 保存或更新，返回是否成功
	 */
	boolean saveOrUpate();

	/**
	 * 刷新皮肤
	 */
	void refreshSkin();

}
