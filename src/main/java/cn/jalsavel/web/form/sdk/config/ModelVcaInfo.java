/*
 * Robot model holding the robot's id, name and logo, a show-button value and a solve status, as a
 * plain bean with getters and setters.
 */
package cn.jalsavel.web.form.sdk.config;

/**
 * 模型： 机器人信息
 **/
public class ModelVcaInfo {
    //机器人ID
    private Integer robotId;
    //机器人名称
    private String vcaName;
    //机器人头像
    private String vcaLogo;
    //是否显示按钮
    private Integer showBtn;
    //机器人接待解决状态
    private String solveStatus;

    /**
     * robotId is an Integer here but a String in SdkTdVisitorInfoSubForm, so copying between the
     * two needs a conversion that can fail on non-numeric text.
     */
    public Integer getRobotId() {
        return robotId;
    }

    public void setRobotId(Integer robotId) {
        this.robotId = robotId;
    }

    public String getVcaName() {
        return vcaName;
    }

    public void setVcaName(String vcaName) {
        this.vcaName = vcaName;
    }

    public String getVcaLogo() {
        return vcaLogo;
    }

    public void setVcaLogo(String vcaLogo) {
        this.vcaLogo = vcaLogo;
    }

    /**
     * showBtn is an Integer rather than a Boolean, and this class defines no allowed values for
     * it.
     */
    public Integer getShowBtn() {
        return showBtn;
    }

    public void setShowBtn(Integer showBtn) {
        this.showBtn = showBtn;
    }

    public String getSolveStatus() {
        return solveStatus;
    }

    public void setSolveStatus(String solveStatus) {
        this.solveStatus = solveStatus;
    }
}
