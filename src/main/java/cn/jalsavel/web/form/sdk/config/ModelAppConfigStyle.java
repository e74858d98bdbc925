/*
 * Shared style settings that the PersonStyle, ControlStyle and WindowStyle configurations of an
 * app's SDK have in common: open mode, window height scale, product card jump type, window skin
 * and title, keyed by company and app. Unlike the SDK result forms, it is not Serializable, and
 * its add time, update time and company id are held as strings.
 */
package cn.jalsavel.web.form.sdk.config;

/**
 * APP的SDK的PersonStyle和ControlStyle和WindowStyle公用的配置表
 */
public class ModelAppConfigStyle {

    /**
     * 添加时间
     */
    private String addTime;
    /**
     * 通知打开模式
     */
    private Integer openModeWay;
    /**
     * 窗口高度比例
     */
    private Integer heightScale;
    /**
     * 企业id
     */
    private String compId;
    /**
     * 商品卡片跳转事件类型
     */
    private Integer commodityCardJumpEventType;
    /**
     * appId
     */
    private String appId;
    /**
     * 修改时间
     */
    private String updateTime;
    /**
     * 窗口皮肤
     */
    private String windownSkin;
    /**
     * 窗口标题
     */
    private String windownTitle;
    
	/**
	 * addTime and updateTime are plain Strings, so their format is whatever the producer writes;
	 * nothing here parses or validates them.
	 */
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public Integer getOpenModeWay() {
		return openModeWay;
	}
	public void setOpenModeWay(Integer openModeWay) {
		this.openModeWay = openModeWay;
	}
	/**
	 * heightScale is stored as given, with no range check, so any bound on the window height ratio
	 * must be enforced by callers.
	 */
	public Integer getHeightScale() {
		return heightScale;
	}
	public void setHeightScale(Integer heightScale) {
		this.heightScale = heightScale;
	}
	/**
	 * compId is a String here, while ModelAppInfo and ModelVisitorInfo hold it as an Integer, so
	 * copying between them needs an explicit conversion.
	 */
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	/**
	 * commodityCardJumpEventType and openModeWay are raw Integer codes; this class defines no set
	 * of allowed values.
	 */
	public Integer getCommodityCardJumpEventType() {
		return commodityCardJumpEventType;
	}
	public void setCommodityCardJumpEventType(Integer commodityCardJumpEventType) {
		this.commodityCardJumpEventType = commodityCardJumpEventType;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * The accessor names follow the field spelling windownSkin and windownTitle, so renaming a
	 * field or accessor changes the bean property name used by any mapper.
	 */
	public String getWindownSkin() {
		return windownSkin;
	}
	public void setWindownSkin(String windownSkin) {
		this.windownSkin = windownSkin;
	}
	public String getWindownTitle() {
		return windownTitle;
	}
	public void setWindownTitle(String windownTitle) {
		this.windownTitle = windownTitle;
	}


}
