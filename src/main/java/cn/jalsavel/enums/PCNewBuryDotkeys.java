/*
 * Fixed keys, each pairing a model text with a label text that model() and label() hand back
 * unchanged.
 */
package cn.jalsavel.enums;

public enum PCNewBuryDotkeys {
    OLD_VERSION_MESSAGE_RECORD_OPEN("消息记录打开次数", "打开消息记录页面次数"),
    OLD_VERSION_MARK_DIAGNOSIS_OPEN("营销诊断打开次数", "打开营销诊断页面次数"),
    OLD_VERSION_HD_DATA_STAT_OPEN("旧版cs端数据统计打开次数", "打开旧版cs端-数据统计页面次数"),
    OLD_VERSION_WEBCORE_DATA_STAT_OPEN("旧版web数据统计打开次数,", "打开旧版webcore-数据统计页面次数"),
    OLD_VERSION_CARD_QUERY_OPEN("旧版名片打开次数", "打开旧版名片查询页面次数"),
    OLD_VERSION_LEAVEWORD_OPEN("旧版留言打开次数", "打开旧版留言查看页面次数"),
    OLD_VERSION_HD_HISTORY_RECORD_OPEN("旧版历史记录打开次数", "打开旧版历史记录页面次数")
    ;
    private String model;
    private String label;

    PCNewBuryDotkeys(String model, String label) {
        this.model = model;
        this.label = label;
    }

    /**
     * No constant uses this constructor; a constant declared without arguments would return null
     * from both model() and label().
     */
    PCNewBuryDotkeys() {
    }

    public String label() {
        return label;
    }

    public String model() {
        return model;
    }}
