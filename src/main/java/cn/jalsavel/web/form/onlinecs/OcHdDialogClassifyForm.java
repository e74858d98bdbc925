/*
 * A mutable bean for one classification record keyed by recId and siteId. It holds a Long classify
 * code, a tag, a summary, two timestamps and a delStatus value. It does not implement
 * Serializable, so Java object serialization of it throws NotSerializableException.
 */
package cn.jalsavel.web.form.onlinecs;

import java.util.Date;

public class OcHdDialogClassifyForm {
    private Long    recId;
    private Long    classify;
    /**
     * Date objects are mutable and are stored by reference here, so a caller that later changes
     * the Date it passed also changes this form's value; the same holds for updateTime.
     */
    private Date    convertTime;
    private Integer siteId;
    private Date    updateTime;
    private String  dialogSummary;
    private String  classifyTag;
    /**
     * No set of allowed values is defined here; null is possible and distinct from zero.
     */
    private Integer delStatus;

    public Long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        this.recId = recId;
    }

    public Long getClassify() {
        return classify;
    }

    public void setClassify(Long classify) {
        this.classify = classify;
    }

    public Date getConvertTime() {
        return convertTime;
    }

    public void setConvertTime(Date convertTime) {
        this.convertTime = convertTime;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getClassifyTag() {
        return classifyTag;
    }

    public void setClassifyTag(String classifyTag) {
        this.classifyTag = classifyTag;
    }

    public String getDialogSummary() {
        return dialogSummary;
    }

    public void setDialogSummary(String dialogSummary) {
        this.dialogSummary = dialogSummary;
    }

    public Integer getDelStatus() {
        return delStatus;
    }

    public void setDelStatus(Integer delStatus) {
        this.delStatus = delStatus;
    }
}
