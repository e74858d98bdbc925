/*
 * Abstract base for the message-record panels. Subclasses supply the rendering primitives, such as
 * clearing the history, appending html and loading record lists, and the concrete helpers here are
 * built only on top of them. clearRecords, sendTip and showHtml delegate to clearMessageHistory
 * and appendHtml, so what they do and return depends entirely on the subclass. Within this class,
 * busy starts true and only setRecordFinished changes it, setting it to false.
 */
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
    protected static boolean busy = true;

    public KSMessageRecordAbstract(Composite parent, int style) {
        super(parent, style);
    }
    
    public abstract void clearMessageHistory();

    public void clearRecords() {
        // Calls the abstract clear method and does nothing else, so any subclass behaviour on an
        // already empty history carries over unchanged.
        clearMessageHistory();
    }

    /**
     * Same as calling initBrowserHtml(true).
     */
    public void showRecords(){
        this.initBrowserHtml(true);
    }
    
    public abstract void initBrowserHtml(boolean moditly);
    
    public abstract void initContent();

    public abstract Composite getBrowserComposite();
    public abstract void setLastMessage(KSMessageFrom messageFrom);
    public abstract void showWxRecords(BaseVisitorInfoForm baseVisitorInfo, List<WxDialogRecordForm> records);
    public abstract boolean appendHtml(String html);
    public abstract boolean appendMessage(String html, String msgIds, Long prevRecId);
    public abstract void applyFontStyle(Composite browser);
    public abstract void refreshMessage(String msgId, String content);
    public abstract void markUnrecalled(String msgId, String status);
    public abstract void showRecord(Long recId2,int showType, boolean showFirstAndLast, String recContent);
	public abstract void showPreDialog(String recId2);
    public abstract void refreshBaiduUnread(Long recId2,String content)throws Exception;
    public abstract boolean showRecentDialog(Long recId2,Date date);
    public abstract void setFontSize(String fontSize);
    public abstract void loadRecords(List<OcHdDialogRecordForm> hdRecords,Long recId2, boolean before);
    public abstract void executeScript(String script);
    public abstract void showSdkPreDialog(Long recId2); 
    public abstract void showSdkRecords(List<SdkTdDialogRecordForm> sdkRecords);
    public abstract void showSdkRecordsWithRevoke(List<SdkTdDialogRecordForm> sdkRecords);
    public abstract KSMessageFrom getLastMessage();
    public abstract String getRecordText();
    public abstract void showEtePreDialog(Long recId2);
    public abstract void refreshBrowserHtml();

    /**
     * 追加一条提示（html片段）
     */
    public boolean sendTip(String html) {
        // Appends to the existing records without clearing them, and returns whatever appendHtml
        // returns.
        return appendHtml(html);
    }

    /**
     * 清空记录后显示html内容
     */
    public boolean showHtml(String html) {
        // The history must be cleared before the append; in the reverse order the new html would
        // be wiped straight away. The return value reports only whether the append succeeded.
        clearMessageHistory();
        return appendHtml(html);
    }
    

    /**
     * The hooks below are empty by default; subclasses override the ones they need.
     */
    @Override
    public void refreshSkin() {
        
    }

    @Override
    public void initData() {
        
    }

    public void scheduleRefreshCheck() {
        
    }

    /**
     * 记录加载完成
     */
    public void setRecordFinished() {
        // Because busy is static, one panel finishing its load clears the flag for every other
        // panel as well, including any still loading.
        busy = false;
    }

    /**
     * Returns false by default; a subclass that saves must override it.
     */
    @Override
    public boolean saveOrUpate() {
        return false;
    }    
}
