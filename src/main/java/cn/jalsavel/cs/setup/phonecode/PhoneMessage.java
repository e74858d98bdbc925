/*
 * Edits the settings of a mobile leave-word page inside an embedded browser that loads a local
 * HTML form. Stored values come from the selected code item's mobile config. They are written into
 * the page through its JavaScript setValue function and read back with getValue. reset fills the
 * form only when both the page has finished loading and the config is present. For that reason,
 * both the browser's load-complete listener and initData call it, and whichever finishes last
 * fills the form. On save, every field is read and checked, and changed fields are compared
 * against the stored config. The server is called only when something differs, and the local
 * config is updated only after the server reports success.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 手机放版留言页面设置
 *
 */
public class PhoneMessage extends GenerateCodePopup implements SetData {

    private Browser browser;

    /**
     * Set once on the first load-complete event; reset does nothing before this because the page's
     * script functions are not yet defined.
     */
    private boolean pageLoaded;

    /**
     * Baseline for change detection on save; null when no code item or basic config is selected,
     * in which case saving is refused.
     */
    private Gc2MobileCfgForm mobileCfg;


    public PhoneMessage(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public void fillContent(Composite parent) {

        setCompactTitle(Messages.phone_message);
        createTitleBar(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(frameUtil.createLayout(3));

        browser = new Browser(composite, SWT.NONE);
        browser.setLayoutData(new GridData(GridData.FILL_BOTH));
        browser.addProgressListener(new ProgressAdapter() {
            public void completed(ProgressEvent event) {
                // Only the first completed event triggers reset, so later load events do not
                // overwrite what the user has typed.
                if (!pageLoaded) {
                    pageLoaded = true;
                    reset();
                }
            }
        });

        // Backslashes in the app path become forward slashes for the file URL, e.g. "C:\app" gives
        // "file://C:/app/plugins/phoneLeave.html".
        browser.setUrl("file://" + FileUtil.getAppPath().replaceAll("\\\\", "/") + "/plugins/phoneLeave.html");

        // updateTitle also calls initData, so building the content loads the config as well.
        updateTitle();
    }

    @Override
    public void initShellLayout(Shell newShell) {
        newShell.setSize(760, 560);
        newShell.setText(Messages.phone_message);
        languageSelectable = false;
    }

    public void updateTitle() {
        Composite codeShell = getCodeShell().getSelectedCodeItem();
        if (codeShell != null) {
            Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm) codeShell.getData("value");
            if (basicCfg != null) {
                updateNavigation(new String[]{ basicCfg.getCodeName(), Messages.phone_message});
            }
        }
        initData();
    }

    @Override
    public void initData() {
        // Cleared first so that a failed lookup leaves no stale config from an earlier selection.
        mobileCfg = null;
        Composite codeShell = getCodeShell().getSelectedCodeItem();
        if (codeShell == null) {
            KSPromptDialog.showPrompt(getFrameShell(), Messages.err_gc_noinitdata, true);//提示
            return;
        }
        Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm) codeShell.getData("value");
        if (basicCfg == null) {
            KSPromptDialog.showPrompt(getFrameShell(), Messages.err_gc_noinitdata, true);//提示
            return;
        }

        mobileCfg = basicCfg.getMobileCfg();
        if (mobileCfg != null) {
            // If the page is not loaded yet, this reset is skipped and the browser's completed
            // listener fills the form later.
            reset();
        }
    }

    /**
     * Escapes the value for a single-quoted JavaScript string, doing backslashes first so the
     * escapes added afterwards are not doubled; e.g. a'b becomes setValue('leaveTitle','a\'b'),
     * and null becomes an empty string.
     */
    private void setJsValue(String elementId, String value) {
        if (value != null) {
            value = value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("'", "\\'");
        } else {
            value = "";
        }
        value = "setValue('" + elementId + "','" + value + "')";
        browser.execute(value);
    }

    private String getJsValue(String elementId) {
        // trimToNull makes blank or whitespace-only fields read as null, which is what the
        // required-field and change checks rely on.
        return StringUtils.trimToNull((String) browser.evaluate("return getValue('" + elementId + "')"));
    }

    @Override
    public void reset() {

        if (mobileCfg != null && pageLoaded) {

            setJsValue("leaveTitle", mobileCfg.getLeaveTitle());
            setJsValue("leaveEmail", mobileCfg.getLeaveEmail());
            setJsValue("leaveSMS", mobileCfg.getLeaveSMS());
            setJsValue("leavePhoneType", String.valueOf(KSUtil.getInt(mobileCfg.getLeavePhoneType())));

            // A comma-separated list becomes a JavaScript array literal, e.g. "name,phone" yields
            // ['name','phone'].
            String value = "setValue('leaveField',['" + KSUtil.getString(mobileCfg.getLeaveField()).replace(",", "','") + "'])";
            browser.execute(value);
            value = "setValue('leaveRequired',['" + KSUtil.getString(mobileCfg.getLeaveRequired()).replace(",", "','") + "'])";
            browser.execute(value);
            // 公司名称转义后再放入脚本字符串
            String compName = String.valueOf(getCodeCtrl().loadCompanyName()).replace("\\", "\\\\").replace("\r", "\\r")
                    .replace("\n", "\\n").replace("'", "\\'");
            // After the fields are set, the company name is stored in a page variable and the
            // page's view-update functions are run.
            value = "compName='" + compName + "';checkFieldView();checkRequiredView();";
            browser.execute(value);
        }
    }

    @Override
    public boolean saveOrUpate() {
        if (mobileCfg == null) {
            KSPromptDialog.showPrompt(getFrameShell(), Messages.err_gc_noinitdata, true);//提示
            return false;
        }
        // Every field is put into values whether it changed or not; dirty only decides whether the
        // server is called at all.
        final Map<String, Object> values = new HashMap<String, Object>();
        boolean dirty = false;

        String leaveTitle = getJsValue("leaveTitle");
        // The title is the only required field and is also limited to 100 characters.
        if (leaveTitle == null) {
            KSValidateDialog.showMessage(getShell(), KSValidateDialog.getRequiredMessage(Messages.phone_firm));
            return false;
        } else if (!KSValidateUtil.isMaxLength(leaveTitle, 100)) {
            KSValidateDialog.showMessage(getShell(), KSValidateDialog.getMaxLengthMessage(Messages.phone_firm, 100));
            return false;
        } else if (!KSUtil.eq(leaveTitle, mobileCfg.getLeaveTitle())) {
            dirty = true;
        }
        values.put("leaveTitle", leaveTitle);

        String leaveField = getJsValue("leaveField");
        if (!KSUtil.eq(leaveField, mobileCfg.getLeaveField())) {
            dirty = true;
        }
        values.put("leaveField", leaveField);

        String leaveRequired = getJsValue("leaveRequired");
        if (!KSUtil.eq(leaveRequired, mobileCfg.getLeaveRequired())) {
            dirty = true;
        }
        values.put("leaveRequired", leaveRequired);

        String leavePhoneType = getJsValue("leavePhoneType");
        if (!KSUtil.eq(leavePhoneType, mobileCfg.getLeavePhoneType())) {
            dirty = true;
        }
        values.put("leavePhoneType", leavePhoneType);

        String leaveEmail = getJsValue("leaveEmail");
        if (!KSUtil.eq(leaveEmail, mobileCfg.getLeaveEmail())) {
            // The email length limit is checked only when the value differs from the stored one.
            if (!KSValidateUtil.isMaxLength(leaveEmail, 200)) {
                KSValidateDialog.showMessage(getShell(), KSValidateDialog.getMaxLengthMessage(Messages.phone_sendEiaml, 200));
                return false;
            }
            dirty = true;
        }
        values.put("leaveEmail", leaveEmail);

        String leaveSMS = getJsValue("leaveSMS");
        if (!KSUtil.eq(leaveSMS, mobileCfg.getLeaveSMS())) {
            if (leaveSMS != null) {
                // Removes both ASCII spaces and full-width spaces before the length and
                // mobile-number checks.
                leaveSMS = leaveSMS.replaceAll(" |　", "");
                //短信
                if (!KSValidateUtil.isMaxLength(leaveSMS, 100)) {
                    KSValidateDialog.showMessage(getShell(), KSValidateDialog.getMaxLengthMessage(Messages.rk_sendphone, 100));
                    return false;
                }
                // Splits on runs of CR and LF, so each line is one number and blank lines between
                // numbers add no empty entries.
                String[] phoneArr = leaveSMS.split("(\r|\n)+");
                StringBuilder errorPhoneStr = new StringBuilder();
                for (String phone : phoneArr) {
                    if (!KSValidateUtil.isMobile(phone)) {
                        errorPhoneStr.append(phone).append("、");
                    }
                }
                if (errorPhoneStr.length() > 0) {
                    // Drops the trailing separator after the last bad number, then appends the
                    // error text.
                    errorPhoneStr.deleteCharAt(errorPhoneStr.length() - 1).append(Messages.rk_phoneerror2);
                    KSValidateDialog.showMessage(getShell(), errorPhoneStr.toString());
                    return false;
                }

            }
            dirty = true;
        }
        // The stored SMS value is the space-stripped one, not what the page returned.
        values.put("leaveSMS", leaveSMS);

        if (dirty) {
            values.put("codeId", mobileCfg.getCodeId());
            // The local config is updated only in onSuccess, so a failed request leaves the
            // baseline unchanged for the next comparison.
            getCodeCtrl().updatePhoneCfg(values, GcConstant.PhoneGCAction.leavewordSet, this, new KsCommCommandImpl(this) {

                @Override
                public void onSuccess(Object data) {
                    //提交成功
                    mobileCfg.setLeaveTitle((String) values.get("leaveTitle"));
                    mobileCfg.setLeaveField((String) values.get("leaveField"));
                    mobileCfg.setLeaveRequired((String) values.get("leaveRequired"));
                    // The phone type comes back from the page as a string and is converted to an
                    // Integer for the config.
                    mobileCfg.setLeavePhoneType(KSUtil.getInteger(values.get("leavePhoneType")));
                    mobileCfg.setLeaveEmail((String) values.get("leaveEmail"));
                    mobileCfg.setLeaveSMS((String) values.get("leaveSMS"));
                    PhoneMessage.this.close();
                }
            });
        } else {
            // When nothing changed, the dialog just closes without a server call.
            close();
        }

        return true;
    }

    @Override
    public String getValidationError() {
        return null;
    }

}
