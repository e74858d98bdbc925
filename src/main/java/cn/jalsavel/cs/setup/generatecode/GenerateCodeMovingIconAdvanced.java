/*
 * Lets the user edit the online and offline HTML of an advanced floating icon in a local page
 * shown in an embedded SWT browser. fillContent builds the browser, loads the page and calls
 * loadData, which runs initData. initData takes the icon form given through setIconForm, or loads
 * it by iconId and the code id of the selected code item's config. The form reaches the page
 * through refreshIconPreview, but only once the page has finished loading. saveOrUpate reads both
 * icons back from the page and sends the updated form, and onCancel can restore the defaults.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.chatwindow.ChatFreefone2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2FloatAdvancedIconForm;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class GenerateCodeMovingIconAdvanced extends GenerateCodePopup implements SetData {

    private Browser browser;

    /**
     * Set only by the progress listener, so initData pushes data into the page only after the
     * page's own scripts are available.
     */
    private boolean pageLoaded = false;

    /**
     * The form being edited. It is either supplied through setIconForm or loaded in initData from
     * iconId, and the supplied one takes priority.
     */
    private Gc2FloatAdvancedIconForm iconForm;
    /**
     * Used to load the icon when no form was supplied, and in onCancel to decide whether a
     * server-side reset is needed.
     */
    private Integer iconId;
    /**
     * Read once from the selected code item's "value" data and kept for later loads, saves and
     * resets.
     */
    private Gc2BasicCfgForm basicCfg;

    public GenerateCodeMovingIconAdvanced(Shell shell) {
        super(shell);
    }

    @Override
    public void initShellLayout(Shell shell) {
        shell.setText(Messages.code_advancediconset);
        shell.setSize(810, 570);
        okCancelMode = true;// 启用OK CANCEL
    }

    @Override
    public void fillContent(final Composite parent) {

        setCompactTitle(Messages.code_advancediconset);
        showMaxButton = true;

        browser = new Browser(parent, SWT.NONE);
        browser.setLayoutData(new GridData(GridData.FILL_BOTH));

        // When the page finishes loading, the form is pushed here if initData already resolved it.
        // This covers the case where initData ran before the page loaded and so skipped the push.
        browser.addProgressListener(new ProgressAdapter() {
            public void completed(ProgressEvent event) {
                pageLoaded = true;
                if (iconForm != null) {
                    refreshIconPreview();
                }
            }
        });
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent arg0) {
                disposeBrowser();
            }
        });
        // If the page has not finished loading at this point, initData only resolves the form and
        // the progress listener above does the push.
        browser.setUrl("file://" + FileUtil.getAppPath() + "/plugins/floatAdv.html");
        // Queued with asyncExec so the title bar repaints after the browser has been added to the
        // layout.
        browser.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                titleBar.redraw();
            }
        });

        // The page asks for the phone system panel by setting its document title to "phonesystem".
        // The title is then cleared, so the same request can fire again on a later change.
        browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent event) {
                String title = event.title;
                if (title != null && title.equals("phonesystem")) {
                    AntiClientSet2015.openPanel(getFrameShell(), ChatFreefone2015.class);
                    browser.execute("document.title=''");
                }
            }
        });
        loadData();
    }

    private void disposeBrowser() {
        browser.dispose();
    }

    /**
     * Returns this so the call can be chained when the dialog is set up.
     */
    public GenerateCodePopup setIconForm(Gc2FloatAdvancedIconForm iconForm) {
        this.iconForm = iconForm;
        return this;
    }

    public GenerateCodePopup setIconId(Integer iconId) {
        this.iconId = iconId;
        return this;
    }

    @Override
    public void initData() {
        if (basicCfg == null) {
            basicCfg = (Gc2BasicCfgForm) getCodeShell().getSelectedCodeItem().getData("value");
        }
        // A config and at least one source for the icon, a form or an id, are required; otherwise
        // an error is shown and nothing is pushed.
        if (basicCfg == null || (iconForm == null && iconId == null)) {
            KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
            return;
        }
        if (iconForm == null) {
            // Loads by iconId and the code id from basicCfg. Any exception is logged and reported
            // to the user as missing data.
            try {
                iconForm = (Gc2FloatAdvancedIconForm) getCodeCtrl().loadTemplateIcon(iconId, basicCfg.getCodeId(), "nv_gc_float_adv_load");
            } catch (Exception e) {
                PrintInfoUtil.print(e);
                KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
                return;
            }
        }
        if (iconForm == null) {
            KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
            return;
        }
        // Clears the page's window.hasSetResult flag before pushing again. This path is taken when
        // initData reruns after the page is open, for example from onCancel.
        if (pageLoaded) {
            browser.execute("window.hasSetResult=false;");
            refreshIconPreview();
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean saveOrUpate() {
        // getResult returns an array: element 0 is the online icon HTML and element 1 is the
        // offline icon HTML.
        Object[] arrs = (Object[]) browser.evaluate("return getResult()");
        String onLineIcon = StringUtils.trimToNull((String) arrs[0]);
        // A single div with only whitespace inside, such as <div class="a"> </div>, counts as no
        // icon and becomes null.
        if (onLineIcon != null && onLineIcon.matches("(?ims)<div[^<>]*>\\s*</div>")) {
            onLineIcon = null;
        }
        String offLineIcon = StringUtils.trimToNull((String) arrs[1]);
        if (offLineIcon != null && offLineIcon.matches("(?ims)<div[^<>]*>\\s*</div>")) {
            offLineIcon = null;
        }
        if (onLineIcon == null && offLineIcon == null) {
            KSPromptDialog.showErrorShort(getFrameShell(), Messages.err_gc_noinitdata);
            return false;
        }
        if (onLineIcon != null) {
            // Strips contenteditable="true" in any case, with or without quotes, so the saved
            // markup is not left editable.
            onLineIcon = onLineIcon.replaceAll("(?i)contenteditable=\"?true\"?", "");
        }
        if (offLineIcon != null) {
            offLineIcon = offLineIcon.replaceAll("(?i)contenteditable=\"?true\"?", "");
        }
        iconForm.setOnLineIcon(onLineIcon);
        iconForm.setOffLineIcon(offLineIcon);
        // A template is saved as a copy for this code: its id moves to templateIcon, iconId is
        // cleared and codeId is set. After that, every saved form is marked as a non-template.
        if (iconForm.getIsTemplate() != null && iconForm.getIsTemplate()) {
            iconForm.setTemplateIcon(iconForm.getIconId());
            iconForm.setIconId(null);
            iconForm.setCodeId(basicCfg.getCodeId());
        }
        iconForm.setIsTemplate(false);
        // Returns true without waiting for the result of the update.
        getCodeCtrl().updateTemplate(iconForm, "nv_gc_float_adv_update", this);
        return true;
    }

    public void loadData() {
        initData();
    }

    private void refreshIconPreview() {
        // Builds a JS object literal with online and online_off fields. Each icon is passed
        // through KSUtil.string2Html, and then the whole literal is passed through it again,
        // before it is placed inside the double-quoted setResult argument.
        String jsonStr = KSUtil.string2Html("{online:\"" + KSUtil.string2Html(iconForm.getOnLineIcon()) + "\",online_off:\"" + KSUtil.string2Html(iconForm.getOffLineIcon()) + "\"}");
        boolean hasFp = getCodeCtrl().memoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.toString());
        // The values returned by both execute calls are only logged.
        Boolean obj = browser.execute("hasFP=" + hasFp + "");
        PrintInfoUtil.print(" obj: " + obj);
        PrintInfoUtil.print("setResult(\"" + jsonStr + "\"):" + browser.execute("setResult(\"" + jsonStr + "\");"));
    }

    @Override
    public String getValidationError() {
        return null;
    }

    @Override
    public void onCancel() {
        KSConfirmDialog confirmDialog = new KSConfirmDialog(getShell(), Messages.base_ksprompt, Messages.code_regaindefault, Messages.code_regaindefaulttip);
        confirmDialog.open();

        // If the form is not a template and its icon id differs from iconId, the default is
        // fetched and initData reruns on the returned form. Otherwise initData simply pushes the
        // current form again.
        if (confirmDialog.isConfirmed()) {

            // 判断是否模板
            if (!Boolean.TRUE.equals(iconForm.getIsTemplate()) && !KSUtil.eq(iconId, iconForm.getIconId())) {
                KsCommCommandImpl ksCommCommand = new KsCommCommandImpl(this) {
                    @Override
                    public void onResult(Object data) {
                        iconForm = (Gc2FloatAdvancedIconForm) data;
                        initData();
                    }
                };
                getCodeCtrl().resetTemplate(iconId, basicCfg.getCodeId(), "gc_gc_float_adv_reset", ksCommCommand);
            } else {
                initData();
            }
        }
    }
}
