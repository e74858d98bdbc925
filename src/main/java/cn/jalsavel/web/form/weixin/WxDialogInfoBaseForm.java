/*
 * Gathers the common fields of a dialog record into an abstract serializable base, so concrete
 * dialog forms inherit the same ids, times, status codes and company id with plain getters and
 * setters. It declares no abstract methods; being abstract only stops it from being instantiated
 * on its own. No setter converts or checks its input.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;
import java.util.Date;

/**
 * Subclasses serialize the inherited fields under this class's serialVersionUID, so changing that
 * value breaks stored instances of every subclass.
 */
public abstract class WxDialogInfoBaseForm implements Serializable {
	private static final long serialVersionUID = -3294376661247132148L;

	//实体类所含属性
	private Long              recId;
	private String            wxId;
	private String            wxNick;
	/**
	 * touchTime, diaStartTime and diaEndTime are independent; nothing here keeps the end after the
	 * start or sets any of them automatically.
	 */
	private Date              touchTime;
	private Integer           dialogStatus;
	private Integer           curCusId;
	private Date              diaStartTime;
	/**
	 * dialogType and dialogStatus are Integer codes while requestType and endType are Strings;
	 * this class holds no mapping between them.
	 */
	private Integer           dialogType;
	private Date              diaEndTime;
	private String            requestType;
	private String            endType;
	/**
	 * preRecid has the same Long type as recId, so record ids can be copied between them without
	 * conversion.
	 */
	private Long              preRecid;
	private Integer           compId;

    public Long getRecId() {
        return recId;
    }

    public void setRecId(Long recId) {
        this.recId = recId;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getWxNick() {
        return wxNick;
    }

    public void setWxNick(String wxNick) {
        this.wxNick = wxNick;
    }

    public Date getTouchTime() {
        return touchTime;
    }

    public void setTouchTime(Date touchTime) {
        this.touchTime = touchTime;
    }

    public Integer getDialogStatus() {
        return dialogStatus;
    }

    public void setDialogStatus(Integer dialogStatus) {
        this.dialogStatus = dialogStatus;
    }

    public Integer getCurCusId() {
        return curCusId;
    }

    public void setCurCusId(Integer curCusId) {
        this.curCusId = curCusId;
    }

    public Date getDiaStartTime() {
        return diaStartTime;
    }

    public void setDiaStartTime(Date diaStartTime) {
        this.diaStartTime = diaStartTime;
    }

    public Integer getDialogType() {
        return dialogType;
    }

    public void setDialogType(Integer dialogType) {
        this.dialogType = dialogType;
    }

    public Date getDiaEndTime() {
        return diaEndTime;
    }

    public void setDiaEndTime(Date diaEndTime) {
        this.diaEndTime = diaEndTime;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getEndType() {
        return endType;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public Long getPreRecid() {
        return preRecid;
    }

    public void setPreRecid(Long preRecid) {
        this.preRecid = preRecid;
    }

    public Integer getCompId() {
        return compId;
    }

    public void setCompId(Integer compId) {
        this.compId = compId;
    }
	

}
