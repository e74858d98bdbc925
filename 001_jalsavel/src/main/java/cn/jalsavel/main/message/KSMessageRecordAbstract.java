package cn.jalsavel.main.message;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcHdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.Date;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 *  消息记录基础抽象类
 */
public abstract class KSMessageRecordAbstract extends KsEnableVisiblePanel implements ResourceUiInterface {

    /**
     * Static, so one value is shared by every instance of every subclass.
     */
    protected static boolean defaultFlag = true;

    public KSMessageRecordAbstract(Composite parent, int style) {
        super(parent, style);
    }
    
    public abstract void clearRecords();

    /**
     * Same as calling setRecordsVisible(true).
     */
    public void showRecords(){
        this.setRecordsVisible(true);
    }
    
    public abstract void setRecordsVisible(boolean show);
    
    public abstract void reloadRecords();

    public abstract Composite getContentPanel();
    public abstract void setMessageFrom(KSMessageFrom messageFrom);
    public abstract void showWxRecords(BaseVisitorInfoForm baseVisitorInfo, List<WxDialogRecordForm> records);
    public abstract boolean hasRecord(String recordKey);
    public abstract boolean matchRecord(String recordKey, String code, Long createTime);
    public abstract void attachTo(Composite newParent);
    public abstract void addTextRecord(String text, String cssClassName);
    public abstract void addLinkRecord(String linkUrl, String cssClassName);
    public abstract void addRecordAt(Long recId2,int index, boolean self, String smsSignature);
	public abstract void removeRecord(String recordKey);
    public abstract void loadRecordDetail(Long recId2,String recordKey)throws Exception;
    public abstract boolean isRecordBefore(Long recId2,Date date);
    public abstract void updateRecordText(String recordKey);
    public abstract void showHdRecords(List<OcHdDialogRecordForm> hdRecords,Long recId2, boolean before);
    public abstract void deleteRecord(String recordKey);
    public abstract void markRead(Long recId2); 
    public abstract void showSdkRecords(List<SdkTdDialogRecordForm> sdkRecords);
    public abstract void appendSdkRecords(List<SdkTdDialogRecordForm> sdkRecords);
    public abstract KSMessageFrom getMessageFrom();
    public abstract String getRecordKey();
    public abstract void refreshRecords(Long recId2);
    

    /**
     * The hooks below are empty by default; subclasses override the ones they need.
     */
    @Override
    public void refreshSkin() {
        
    }

    @Override
    public void initData() {
        
    }

    public void onReset() {
        
    }

    /**
     * Returns false by default; a subclass that saves must override it.
     */
    @Override
    public boolean saveOrUpate() {
        return false;
    }    
}
