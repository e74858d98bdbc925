/*
 * Builds a scrollable settings panel for anti-harassment rules with two framed sections. The model
 * section holds the master switch, the session-count limit and the window types; the rules section
 * offers overall rules or a custom set of checkboxes with text areas. initUi builds both sections
 * and then calls initData, which queries the stored form asynchronously, fills the controls and
 * replays selection events so that visibility matches the loaded values. collectData reads the
 * controls back, returns null when nothing changed, and validates only while the master switch is
 * on. modelHeaderState and rulesHeaderState mark which section is highlighted; the header painter,
 * prepareLayout, onVerticalScroll and failed validation all share them.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcAntiHarassSetForm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class AntiHarass2015 extends AntiClientPanel {
    private AutoAssignCtrl autoAssignCtrl;
    private KSScrollComposite scrollComposite;
    private Composite modelSection;
    private Composite rulesSection;
    /**
     * Highlight state read by the header painter: 2 draws that section's frame in blue with
     * doubled lines, and any other value draws a single gray frame. Only one of the two states is
     * set to 2 at a time.
     */
    private int modelHeaderState = 0;
    private int rulesHeaderState = 0;
    private Button enableHarassCheck;
    private KSButton sessionLimitCheck;
    /**
     * Form exactly as returned by the query, except that a stored "tt_all" window type is expanded
     * in initData. collectData compares the collected control values against it to decide whether
     * anything changed.
     */
    private OcAntiHarassSetForm originalForm;
    /**
     * Working copy of the loaded form that collectData overwrites with the control values and
     * returns when the settings changed. Because it is separate, originalForm stays the comparison
     * baseline.
     */
    private OcAntiHarassSetForm editedForm;
    private KSButton pcWindowCheck;
    private KSButton mobileWindowCheck;
    private KSButton chatWindowCheck;
    private Button overallRuleCheck;

    public AntiHarass2015(Composite parent, int style, AutoAssignCtrl ctrl) {
        super(parent, style);
        autoAssignCtrl = ctrl;
    }

    /**
     * Builds both sections inside the scroll content, links them to the tree, and starts the data
     * load last so that every control the result callback writes into already exists.
     */
    @Override
    public void initUi() {
        setLayout(new FillLayout());
        scrollComposite = new KSScrollComposite(this, 0, 512);
        container = scrollComposite.getContent();
        GridLayout mainLayout = frameUtil.createGridLayout(1);
        mainLayout.marginTop = 10;
        mainLayout.marginLeft = 14;
        mainLayout.marginRight = 14;
        mainLayout.marginBottom = 50;
        mainLayout.verticalSpacing = 30;
        container.setLayout(mainLayout);
        ScrolledComposite scrolledComp = scrollComposite.getScrolledComposite();
        // Set before the headers are created so that the first paint already shows the model
        // section as the active one.
        modelHeaderState = 2;
        modelSection = createSectionHeader(container, Messages.anti_harassmodel);
        createModelSection(modelSection);
        ((KItem) treeItem.getChildAt(0)).setUserObject(modelSection);
        rulesSection = createSectionHeader(container, Messages.anti_harassrules);
        createRulesSection(rulesSection);
        ((KItem) treeItem.getChildAt(1)).setUserObject(rulesSection);
        // Event type 13 is the scroll bar's selection event. Every scroll therefore re-evaluates
        // which section is in view and moves the highlight.
        scrolledComp.getVerticalBar().addListener(13, new Listener() {
            @Override
            public void handleEvent(Event arg0) {
                AntiHarass2015.this.onVerticalScroll(arg0);
            }
        });
        // Filler height is the client height minus 165 minus the rules section's preferred height.
        // For example, 700 - 165 - 400 = 135 px of blank space is added after the rules section.
        // When the rules section alone fills that space, the result is zero or less and no filler
        // is created.
        int height = clientSet.getSize().y - 165 - rulesSection.computeSize(-1, -1).y;
        if (height > 0) {
            Composite dummyComp = new Composite(container, 0);
            GridData layoutData = new GridData(768);
            layoutData.heightHint = height;
            dummyComp.setLayoutData(layoutData);
        }
        initData();
    }

    /**
     * Loads the saved settings asynchronously. All control updates happen in onResult, after the
     * reply arrives.
     */
    @Override
    public void initData() {
        clientSet.setProgressVisible(true);
        autoAssignCtrl.sendRequestDefault("nv_2015_antiHarassSet_query", new KsCommCommandImpl(clientSet) {
            @Override
            public void onResult(Object dataObject) {
                originalForm = (OcAntiHarassSetForm) dataObject;
                try {
                    // Clones the loaded form so later edits never touch originalForm. If cloning
                    // fails, properties are copied into a new form instead. If that also fails,
                    // the exception is swallowed and editedForm stays a blank form.
                    editedForm = (OcAntiHarassSetForm) BeanUtils.cloneBean(originalForm);
                } catch (Exception e) {
                    editedForm = new OcAntiHarassSetForm();
                    try {
                        BeanUtils.copyProperties(editedForm, originalForm);
                    } catch (Exception e2) {
                    }
                }
                // A missing overall-rules flag is treated as false, so the custom-rules radio is
                // the one selected when the controls are filled.
                if (editedForm.getCwAntHarRule5() == null) {
                    Boolean defaultRule5 = false;
                    editedForm.setCwAntHarRule5(defaultRule5);
                }
                // The bean is turned into a property-name map and pushed into the container's
                // named controls. The three window-type checkboxes share one name, so they are set
                // by hand below.
                Map values = KSUtil.setBean2Map(editedForm);
                ResourceUiInterface.frameUtil.setControlValues(container, values);
                // The stored window type is a comma-separated list. For example, "tt_pc, tt_ct"
                // splits and trims to "tt_pc" and "tt_ct", which ticks the PC and chat boxes. The
                // loop only ticks boxes and never clears one, so the PC box keeps the ticked state
                // it was created with.
                String windowTypeStr = KSUtil.getString(values.get("cwAntWinType"));
                if (KSUtil.isNotEmpty(windowTypeStr)) {
                    String[] types = windowTypeStr.split(",");
                    if (types != null) {
                        String[] temp = types;
                        for (String eachType : temp) {
                            eachType = eachType.trim();
                            if ("tt_pc".equals(eachType)) {
                                if (AntiHarass2015.this.pcWindowCheck != null && !AntiHarass2015.this.pcWindowCheck.isDisposed()) {
                                    AntiHarass2015.this.pcWindowCheck.setSelection(true);
                                }
                            } else if ("tt_mb".equals(eachType)) {
                                if (AntiHarass2015.this.mobileWindowCheck != null && !AntiHarass2015.this.mobileWindowCheck.isDisposed()) {
                                    AntiHarass2015.this.mobileWindowCheck.setSelection(true);
                                }
                            } else if ("tt_ct".equals(eachType)) {
                                AntiHarass2015.this.chatWindowCheck.setSelection(true);
                            } else if ("tt_all".equals(eachType)) {
                                // "tt_all" ticks all three boxes. It also rewrites originalForm's
                                // window type to the explicit list "tt_pc, tt_mb, tt_ct", so the
                                // later change check compares against the expanded list rather
                                // than "tt_all".
                                AntiHarass2015.this.pcWindowCheck.setSelection(true);
                                AntiHarass2015.this.mobileWindowCheck.setSelection(true);
                                AntiHarass2015.this.chatWindowCheck.setSelection(true);
                                StringBuffer tmp_windowtypes = new StringBuffer();
                                tmp_windowtypes.append("tt_pc").append(", ").append("tt_mb").append(", ").append("tt_ct");
                                AntiHarass2015.this.originalForm.setCwAntWinType(tmp_windowtypes.toString());
                            }
                        }
                    }
                }
                // Firing selection events on the two switches runs the shared visibility handler
                // for the loaded values. The master switch goes second, so its branch, which also
                // reads the limit checkbox, decides the final visibility.
                if (AntiHarass2015.this.sessionLimitCheck != null) {
                    SWTUtil.doSwtEvent(AntiHarass2015.this.sessionLimitCheck, 13);
                }
                if (AntiHarass2015.this.enableHarassCheck != null) {
                    SWTUtil.doSwtEvent(AntiHarass2015.this.enableHarassCheck, 13);
                }
                // Replays the overall-rules radio so the custom rule container is shown or hidden
                // to match the loaded rule-5 value.
                SWTUtil.doSwtEvent(AntiHarass2015.this.overallRuleCheck, 13);
            }
        });
    }

    /**
     * Returns null when the panel is not built or nothing changed. Returns a map holding
     * "validate" = true after showing the errors, or the edited form under the ANTIHARASS key.
     * When isNotice is true, validation errors are neither shown nor returned, and the form is
     * handed back anyway.
     */
    @Override
    public Map<String, Object> collectData(boolean isNotice) {
        if (container == null || container.isDisposed()) {
            return null;
        }
        Map formMap = new HashMap();
        // Gathers every named control's value into formMap, keyed by control name.
        frameUtil.collectFormData(container, formMap);
        // Normalises the shared window-type value before comparison. An empty value and a plain
        // list are kept as they are, while a bracketed value such as "[tt_pc, tt_mb]" loses its
        // first and last character.
        String windowTypeStr = KSUtil.getString(formMap.get("cwAntWinType"));
        if (windowTypeStr != null) {
            if ("".equals(windowTypeStr)) {
                formMap.put("cwAntWinType", windowTypeStr);
            } else if (windowTypeStr.contains("]")) {
                // strip the surrounding list brackets
                formMap.put("cwAntWinType", windowTypeStr.substring(1, windowTypeStr.length() - 1));
            } else {
                formMap.put("cwAntWinType", windowTypeStr);
            }
        }
        // A false result ends the call with null, so a panel the user did not touch contributes
        // nothing to the save.
        boolean hasChanged = KSUtil.compareMapAndBean(formMap, originalForm, null);
        if (!hasChanged) {
            return null;
        }
        SWTUtil.map2Bean(formMap, editedForm);
        // Validation below runs only while the master switch is on. With anti-harassment turned
        // off, the changed form is returned without any checks.
        Boolean authCode = editedForm.getCwAdvAuthCode();
        StringBuffer errorsBuffer = new StringBuffer();
        if (authCode) {
            Boolean orderLimit = editedForm.getCwDiaNumCtr();
            Integer limitCount = editedForm.getCwDiaNumMax();
            // A ticked session limit with an empty count field produces a required-field message.
            if (orderLimit && limitCount == null) {
                errorsBuffer.append(KSValidateDialog.getRequiredMessage(Messages.anti_hrule));
            }
            // When overall rules are chosen, the per-rule text areas may stay empty; their length
            // limits are still enforced.
            boolean selectOverall = KSUtil.getBoolean(editedForm.getCwAntHarRule5());
            Boolean rule3Checked = KSUtil.getBoolean(editedForm.getCwAntHarRule3());
            String rule3Value = editedForm.getCwAntHarRule3Area();
            // Length is measured in UTF-8 bytes, while the text area limits characters to 4000.
            // For example, 1500 Chinese characters take 4500 bytes and fail the 4000 check.
            int rule3_len = EncodingUtil.getBytes(rule3Value, "UTF-8").length;
            // A length over the limit wins. Only an area within the limit can also produce the
            // required message, which needs the rule ticked, custom rules selected, and zero bytes
            // entered.
            if (rule3_len > 4000) {
                errorsBuffer.append(KSValidateDialog.getMaxLengthMessage(Messages.anti_ruleweb, 4000));
            } else if (rule3Checked && !selectOverall && rule3_len <= 0) {
                errorsBuffer.append(KSValidateDialog.getRequiredMessage(Messages.anti_ruleweb));
            }
            Boolean rule4Checked = KSUtil.getBoolean(editedForm.getCwAntHarRule4());
            String rule4Value = editedForm.getCwAntHarRule4Area();
            int rule4_len = EncodingUtil.getBytes(rule4Value, "UTF-8").length;
            if (rule4_len > 4000) {
                errorsBuffer.append(KSValidateDialog.getMaxLengthMessage(Messages.anti_rulesource, 4000));
            } else if (rule4Checked && !selectOverall && rule4_len <= 0) {
                errorsBuffer.append(KSValidateDialog.getRequiredMessage(Messages.anti_rulesource));
            }
            // Rules 6, 7, 8, 9 and 10 go through the same size and required checks via
            // appendRuleError.
            appendRuleError(Boolean.valueOf(KSUtil.getBoolean(editedForm.getCwAntHarRule6())), selectOverall, editedForm.getCwAntHarRule6Area(), Messages.anti_ipreul, errorsBuffer);
            appendRuleError(Boolean.valueOf(KSUtil.getBoolean(editedForm.getCwAntHarRule7())), selectOverall, editedForm.getCwAntHarRule7Area(), Messages.anti_regionreul, errorsBuffer);
            boolean rule8Checked = KSUtil.getBoolean(editedForm.getCwAntHarRule8());
            String rule8Value = editedForm.getCwAntHarRule8Area();
            appendRuleError(Boolean.valueOf(rule8Checked), selectOverall, rule8Value, Messages.anti_searchword, errorsBuffer);
            appendRuleError(Boolean.valueOf(KSUtil.getBoolean(editedForm.getCwAntHarRule9())), selectOverall, editedForm.getCwAntHarRule9Area(), Messages.anti_dpi, errorsBuffer);
            appendRuleError(Boolean.valueOf(KSUtil.getBoolean(editedForm.getCwAntHarRule10())), selectOverall, editedForm.getCwAntHarRule10Area(), Messages.anti_userage, errorsBuffer);
            // The expression is 0 only when all ten rule flags are false. In that case the "choose
            // at least one rule" message is added.
            if ((editedForm.getCwAntHarRule1().booleanValue()
                    || editedForm.getCwAntHarRule2().booleanValue()
                    || editedForm.getCwAntHarRule3().booleanValue()
                    || editedForm.getCwAntHarRule4().booleanValue()
                    || editedForm.getCwAntHarRule5().booleanValue()
                    || editedForm.getCwAntHarRule6().booleanValue()
                    || editedForm.getCwAntHarRule7().booleanValue()
                    || editedForm.getCwAntHarRule8().booleanValue()
                    || editedForm.getCwAntHarRule9().booleanValue()
                    || editedForm.getCwAntHarRule10().booleanValue()
                    ? 1 : 0) == 0) {
                errorsBuffer.append(Messages.anti_harassleast);
            }
        }
        String errorMessage = errorsBuffer.toString();
        // On errors, the rules section is highlighted and focused. The errors are shown in a
        // prompt, and a marker map is returned instead of the form, so the caller can tell that
        // validation failed.
        if (errorMessage.length() > 0 && !isNotice) {
            clientSet.focusPanel(this, modelSection);
            modelHeaderState = 0;
            rulesHeaderState = 2;
            modelSection.redraw();
            rulesSection.redraw();
            clientSet.focusPanel(this, rulesSection);
            HashMap resultMap = new HashMap();
            KSPromptDialog.showMessage(getShell(), errorMessage);
            resultMap.put("validate", true);
            return resultMap;
        } else if (hasChanged) {
            // hasChanged is always true on this path, because the false case already returned, so
            // the edited form is handed back under the ANTIHARASS key.
            HashMap<String, Object> resultMap = new HashMap();
            resultMap.put(OcConstant.ClientSetParams.ANTIHARASS.name(), editedForm);
            return resultMap;
        } else {
            return null;
        }
    }

    /**
     * Shared check for one rule's text area. An area over 4000 UTF-8 bytes gets a max-length
     * message. An empty area gets a required message only when its rule is ticked and overall
     * rules are not selected.
     */
    private void appendRuleError(Boolean enabled, boolean selectOverall, String value, String title, StringBuffer errorsBuffer) {
        int len = EncodingUtil.getBytes(value, "UTF-8").length;
        if (len > 4000) {
            errorsBuffer.append(KSValidateDialog.getMaxLengthMessage(title, 4000));
        } else if (enabled && !selectOverall && len <= 0) {
            errorsBuffer.append(KSValidateDialog.getRequiredMessage(title));
        }
    }

    /**
     * Builds the model section's controls. It wires one handler for the two switches and one for
     * the three window-type boxes; the handlers show or hide the dependent parts and keep at least
     * one window type ticked.
     */
    private void createModelSection(Composite container) {
        KsEnableVisiblePanel panel = new KsEnableVisiblePanel(container, 0);
        panel.setLayoutData(new GridData(768));
        GridLayout layout = frameUtil.createGridLayout(1);
        layout.marginTop = 10;
        layout.marginLeft = 18;
        layout.marginRight = 18;
        layout.marginBottom = 2;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 5;
        panel.setLayout(layout);
        // Master switch bound to cwAdvAuthCode. Turning it off hides the rest of this section, the
        // rules section and the client's content item.
        enableHarassCheck = projectGuiUtil.crateKSButton(panel, 32, "cwAdvAuthCode", Messages.anti_openharassr);
        enableHarassCheck.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        StyledText tipText = projectGuiUtil.createStyledText(panel, 0, Messages.anti_openharassrtip, 18, 1, 1, R.color_gray72);
        tipText.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        // Session-limit checkbox bound to cwDiaNumCtr. Its count field, tip and details link are
        // visible only while it is ticked.
        sessionLimitCheck = projectGuiUtil.crateKSButton(panel, 32, "cwDiaNumCtr", Messages.anti_hrule);
        GridData gd = new GridData(768);
        gd.horizontalIndent = 18;
        sessionLimitCheck.setLayoutData(gd);
        StyledText numTip = projectGuiUtil.createStyledText(panel, 0, Messages.anti_harassnumtip, 36, 1, 1, R.color_gray72);
        numTip.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        // The "no limit" tip starts hidden. The shared handler shows it only when the master
        // switch is on and the session limit is off.
        numTip.setVisible(false);
        Composite limitContainer = new Composite(panel, 0);
        GridData gridData1 = new GridData(768);
        gridData1.horizontalIndent = 36;
        limitContainer.setLayoutData(gridData1);
        GridLayout layout1 = frameUtil.createGridLayout(3);
        layout1.verticalSpacing = 5;
        limitContainer.setLayout(layout1);
        projectGuiUtil.createLabel(limitContainer, 0, Messages.anti_sessions)
                .setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        // Count field bound to cwDiaNumMax. The four-character limit caps the value at 9999.
        Text limitText = projectGuiUtil.createText(limitContainer, 2048, "cwDiaNumMax");
        GridData gridData2 = new GridData();
        gridData2.horizontalIndent = 5;
        gridData2.widthHint = 30;
        limitText.setLayoutData(gridData2);
        limitText.setTextLimit(4);
        // digits only, and typed input at the start must be at least 1
        limitText.addListener(25, new Listener() {
            // Verify handler: clearing doit rejects the pending insertion before it reaches the
            // field.
            @Override
            public void handleEvent(Event event) {
                String phrase = event.text;
                int index = event.start;
                // A non-zero keyCode marks typed input and index 0 marks an insertion at the
                // start. Typing "0" there is rejected, so no leading zero can be typed. Pasted
                // text skips this test and is checked only for digits.
                if (event.keyCode != 0 && index == 0 && !"".equals(phrase) && KSUtil.getInt(phrase) < 1) {
                    event.doit = false;
                    return;
                }
                // Any non-digit character rejects the whole insertion. A deletion has empty text,
                // so the loop does not run and the deletion is allowed.
                char[] chars = new char[phrase.length()];
                phrase.getChars(0, chars.length, chars, 0);
                for (int i = 0; i < chars.length; i++) {
                    if ('0' > chars[i] || chars[i] > '9') {
                        event.doit = false;
                        return;
                    }
                }
            }
        });
        projectGuiUtil.createLabel(limitContainer, 0, Messages.base_one)
                .setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        StyledText limitTip = projectGuiUtil.createStyledText(panel, 0, Messages.anti_harassmodeltip, 36, 1, 1, R.color_gray72);
        limitTip.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        // Link label whose click handler below opens the detailed settings dialog.
        CLabel limitLabel2 = projectGuiUtil.createCLabelLink(panel, ">>" + Messages.anti_mdetails);
        GridData gridData3 = new GridData();
        gridData3.horizontalIndent = 36;
        limitLabel2.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        limitLabel2.setLayoutData(gridData3);
        Composite windowTypeContainer = new Composite(panel, 0);
        GridLayout layout2 = frameUtil.createGridLayout(5);
        layout2.horizontalSpacing = 5;
        windowTypeContainer.setLayout(layout2);
        GridData gridData4 = new GridData(768);
        gridData4.horizontalIndent = 18;
        windowTypeContainer.setLayoutData(gridData4);
        projectGuiUtil.createRightLabel(windowTypeContainer, Messages.anti_windtype);
        // The three window-type checkboxes share the name cwAntWinType and carry their codes in
        // KS.VALUE. collectData receives one combined value for that name, which it unwraps if it
        // is bracketed.
        pcWindowCheck = projectGuiUtil.crateKSButton(windowTypeContainer, 32, "cwAntWinType", Messages.anti_windpc);
        pcWindowCheck.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        // PC is ticked by default, so a new configuration starts with at least one window type.
        pcWindowCheck.setSelection(true);
        pcWindowCheck.setData(KS.VALUE, "tt_pc");
        mobileWindowCheck = projectGuiUtil.crateKSButton(windowTypeContainer, 32, "cwAntWinType", Messages.anti_winphone);
        mobileWindowCheck.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        mobileWindowCheck.setData(KS.VALUE, "tt_mb");
        chatWindowCheck = projectGuiUtil.crateKSButton(windowTypeContainer, 32, "cwAntWinType", "聊天窗口与终端类型不一致");
        chatWindowCheck.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        chatWindowCheck.setData(KS.VALUE, "tt_ct");
        // One handler serves both switches and tells them apart by widget identity. It is also
        // what initData triggers with synthetic selection events.
        SelectionAdapter sessionAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                Button selectedButton = (Button) arg0.widget;
                // When the limit is turned off, the "no limit" tip appears only if the master
                // switch is also on.
                if (selectedButton.equals(AntiHarass2015.this.sessionLimitCheck)) {
                    if (selectedButton.getSelection()) {
                        limitContainer.setVisible(true);
                        limitTip.setVisible(true);
                        limitLabel2.setVisible(true);
                        numTip.setVisible(false);
                    } else {
                        limitContainer.setVisible(false);
                        limitTip.setVisible(false);
                        limitLabel2.setVisible(false);
                        if (AntiHarass2015.this.enableHarassCheck.getSelection()) {
                            numTip.setVisible(true);
                        } else {
                            numTip.setVisible(false);
                        }
                    }
                    // Visibility changes alter the preferred sizes, so the parent is laid out
                    // again and the scroll area is resized.
                    limitContainer.getParent().layout();
                    AntiHarass2015.this.scrollComposite.refreshLayout();
                } else if (selectedButton.equals(AntiHarass2015.this.enableHarassCheck)) {
                    // Turning the master switch on restores the limit parts according to the
                    // session-limit checkbox. It also shows the rules section and the client's
                    // content item, and hides the "turned off" tip.
                    if (selectedButton.getSelection()) {
                        AntiHarass2015.this.sessionLimitCheck.setVisible(true);
                        windowTypeContainer.setVisible(true);
                        tipText.setVisible(false);
                        if (AntiHarass2015.this.sessionLimitCheck.getSelection()) {
                            limitTip.setVisible(true);
                            limitContainer.setVisible(true);
                            limitLabel2.setVisible(true);
                            numTip.setVisible(false);
                        } else {
                            limitTip.setVisible(false);
                            limitLabel2.setVisible(false);
                            limitContainer.setVisible(false);
                            numTip.setVisible(true);
                        }
                        AntiHarass2015.this.rulesSection.setVisible(true);
                        AntiHarass2015.this.clientSet.setContentItemVisible(true);
                    } else {
                        limitContainer.setVisible(false);
                        limitTip.setVisible(false);
                        limitLabel2.setVisible(false);
                        limitLabel2.setVisible(false);
                        numTip.setVisible(false);
                        AntiHarass2015.this.sessionLimitCheck.setVisible(false);
                        windowTypeContainer.setVisible(false);
                        tipText.setVisible(true);
                        AntiHarass2015.this.rulesSection.setVisible(false);
                        AntiHarass2015.this.clientSet.setContentItemVisible(false);
                    }
                    AntiHarass2015.this.enableHarassCheck.getParent().layout();
                    AntiHarass2015.this.scrollComposite.refreshLayout();
                }
            }
        };
        sessionLimitCheck.addSelectionListener(sessionAdapter);
        enableHarassCheck.addSelectionListener(sessionAdapter);
        // at least one window type must stay selected
        SelectionAdapter typeSelectionAdapter = new SelectionAdapter() {
            // The handler runs after the click has already toggled the box. If that left all three
            // boxes unticked, a tip is shown and the clicked box is ticked again, and each of the
            // three branches does the same for its own box.
            public void widgetSelected(SelectionEvent arg0) {
                Button currentButton = (Button) arg0.widget;
                boolean pcSelected = AntiHarass2015.this.pcWindowCheck.getSelection();
                boolean mobileSelected = AntiHarass2015.this.mobileWindowCheck.getSelection();
                boolean chatSelected = AntiHarass2015.this.chatWindowCheck.getSelection();
                if (!pcSelected && !mobileSelected && !chatSelected) {
                    AntiHarass2015.this.showTip(AntiHarass2015.this.container, "至少要选择一个生效类型");
                    if (currentButton.equals(AntiHarass2015.this.pcWindowCheck)) {
                        currentButton.setSelection(true);
                    } else if (currentButton.equals(AntiHarass2015.this.mobileWindowCheck)) {
                        currentButton.setSelection(true);
                    } else if (currentButton.equals(AntiHarass2015.this.chatWindowCheck)) {
                        currentButton.setSelection(true);
                    }
                }
            }
        };
        pcWindowCheck.addSelectionListener(typeSelectionAdapter);
        mobileWindowCheck.addSelectionListener(typeSelectionAdapter);
        chatWindowCheck.addSelectionListener(typeSelectionAdapter);
        // The click opens the dialog only when the clicked label still shows the details link
        // text.
        limitLabel2.addMouseListener(new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent arg0) {
                Widget widget = arg0.widget;
                if (widget instanceof CLabel) {
                    String text = ((CLabel) widget).getText();
                    if ((">>" + Messages.anti_mdetails).equals(text)) {
                        new AntiHarassDetailed(AntiHarass2015.this.clientSet, AntiHarass2015.this.autoAssignCtrl).open();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Builds the rules section. An overall/custom radio pair is followed by a container of ten
     * rule controls, which is hidden while overall rules are selected.
     */
    private void createRulesSection(Composite container) {
        KsEnableVisiblePanel panel = new KsEnableVisiblePanel(container, 0);
        panel.setLayoutData(new GridData(768));
        GridLayout layout = frameUtil.createGridLayout(1);
        layout.marginTop = 10;
        layout.marginLeft = 18;
        layout.marginRight = 18;
        layout.marginBottom = 2;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 5;
        panel.setLayout(layout);
        StyledText rulesTip = projectGuiUtil.createStyledText(panel, 0, Messages.anti_rulestip, 1, 1, 1, R.color_gray72);
        rulesTip.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        frameUtil.addSpacer(panel, Integer.valueOf(2));
        // Both radios share cwAntHarRule5. Their KS.VALUE of "true" or "false" decides which one
        // the loaded Boolean selects and which value is collected.
        overallRuleCheck = createTipButton(panel, 16, "cwAntHarRule5", Messages.anti_rulesoveral, Messages.anti_rulesoveraltip);
        overallRuleCheck.setData(KS.VALUE, "true");
        Button customRuleCheck = createTipButton(panel, 16, "cwAntHarRule5", Messages.anti_rulesdiy, null);
        customRuleCheck.setData(KS.VALUE, "false");
        // Holds the individual rule checkboxes and text areas. Only the overall radio's handler
        // toggles its visibility.
        Composite ruleContainer = new Composite(panel, 0);
        GridLayout ruleLayout = frameUtil.createGridLayout(1);
        ruleLayout.marginLeft = 15;
        ruleContainer.setLayoutData(new GridData(768));
        ruleContainer.setLayout(ruleLayout);
        // Rule 1 has a checkbox and a tip but no text area.
        createTipButton(ruleContainer, 32, "cwAntHarRule1", Messages.anti_rulesfirst, Messages.anti_rulesfirsttip, 10)
                .setLayoutData(new GridData(768));
        Button checkbox2 = createTipButton(ruleContainer, 32, "cwAntHarRule2", Messages.anti_rulesnot1, Messages.anti_rulesnot1tip);
        // Element 1 of the returned array is the text area. Renaming it to the rule's Area
        // property makes collection and filling map it to cwAntHarRule3Area rather than an unnamed
        // field.
        Text ruleCheckbox3 = (Text) createRuleWithText(ruleContainer, 32, "cwAntHarRule3", Messages.anti_ruleweb, Messages.anti_rulewebtip)[1];
        ruleCheckbox3.setData(KS.NAME, "cwAntHarRule3Area");
        frameUtil.addSpacer(ruleContainer, Integer.valueOf(5));
        Text ruleCheckbox4 = (Text) createRuleWithText(ruleContainer, 32, "cwAntHarRule4", Messages.anti_rulesource, Messages.anti_rulesourcetip)[1];
        ruleCheckbox4.setData(KS.NAME, "cwAntHarRule4Area");
        frameUtil.addSpacer(ruleContainer, Integer.valueOf(5));
        Text ruleIpText = (Text) createRuleWithText(ruleContainer, 32, "cwAntHarRule6", Messages.anti_ipreul, Messages.anti_ipreultitle)[1];
        // Adds a focus-dependent hint text to the IP rule area.
        SWTUtil.addTipFocusListener(ruleIpText, Messages.anti_ipreultip);
        ruleIpText.setData(KS.NAME, "cwAntHarRule6Area");
        frameUtil.addSpacer(ruleContainer, Integer.valueOf(5));
        Text ruleRegionText = (Text) createRuleWithText(ruleContainer, 32, "cwAntHarRule7", Messages.anti_regionreul, Messages.anti_regiontitle)[1];
        SWTUtil.addTipFocusListener(ruleRegionText, Messages.anti_regiontip);
        ruleRegionText.setData(KS.NAME, "cwAntHarRule7Area");
        // reject spaces and the province/city suffixes
        ruleRegionText.addListener(25, new Listener() {
            // Clearing doit rejects the insertion before it is applied.
            @Override
            public void handleEvent(Event arg0) {
                String text = arg0.text;
                // The whole inserted text is compared, so only a lone space or a lone province or
                // city suffix is rejected. Pasted text that contains them is accepted.
                if (!" ".equals(text) && !"省".equals(text) && !"市".equals(text)) {
                    return;
                }
                arg0.doit = false;
            }
        });
        frameUtil.addSpacer(ruleContainer, Integer.valueOf(5));
        // Rule 8 additionally offers a pair of radios choosing whether the listed words are the
        // only ones checked or the only ones excluded.
        Text ruleSearchText = (Text) createRuleWithOptions(ruleContainer, 32, "cwAntHarRule8", Messages.anti_searchword, Messages.anti_searchwordtitle)[1];
        ruleSearchText.setData(KS.NAME, "cwAntHarRule8Area");
        frameUtil.addSpacer(ruleContainer, Integer.valueOf(5));
        Text ruleDpiText = (Text) createRuleWithText(ruleContainer, 32, "cwAntHarRule9", Messages.anti_dpi, Messages.anti_dpititle)[1];
        SWTUtil.addTipFocusListener(ruleDpiText, "如：1024*768 ");
        ruleDpiText.setData(KS.NAME, "cwAntHarRule9Area");
        frameUtil.addSpacer(ruleContainer, Integer.valueOf(5));
        Text ruleUserText = (Text) createRuleWithText(ruleContainer, 32, "cwAntHarRule10", Messages.anti_userage, Messages.anti_useragetitle)[1];
        ruleUserText.setData(KS.NAME, "cwAntHarRule10Area");
        // The listener is attached only to the overall radio. The custom radio's own events are
        // therefore ignored, and the container shows exactly when the overall radio is not
        // selected.
        SelectionAdapter ruleSelectionAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
                Widget widget = arg0.widget;
                if (widget instanceof Button && widget.equals(AntiHarass2015.this.overallRuleCheck)) {
                    boolean selected = false;
                    if (!((Button) widget).getSelection()) {
                        selected = true;
                    }
                    if (selected) {
                        ruleContainer.setVisible(true);
                    } else {
                        ruleContainer.setVisible(false);
                    }
                    ruleContainer.getParent().getLayout();
                    // Recomputes the scroll area so that hiding or showing the rule container
                    // updates the scroll range.
                    AntiHarass2015.this.scrollComposite.refreshLayout();
                }
            }
        };
        overallRuleCheck.addSelectionListener(ruleSelectionAdapter);
    }

    /**
     * Creates the rule checkbox, an optional gray tip, the two word-mode radios and a 500x85
     * multi-line text area limited to 4000 characters. It returns the negative radio and the text
     * area. The radios are always bound to cwAntHarRule8AreaEnable, whatever code is passed.
     */
    private Control[] createRuleWithOptions(Composite parent, int style, String code, String buttonText, String tipText) {
        KSButton radioButton = projectGuiUtil.crateKSButton(parent, style, code, buttonText);
        GridData gridData1 = new GridData();
        gridData1.verticalIndent = 8;
        radioButton.setLayoutData(gridData1);
        if (KSUtil.isNotEmpty(tipText)) {
            StyledText styledText = projectGuiUtil.createStyledText(parent, 0, tipText, 18, 1, 1, R.color_gray72);
            styledText.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        }
        Composite radioContainer = new Composite(parent, 0);
        GridData gridData2 = new GridData();
        gridData2.horizontalIndent = 10;
        radioContainer.setLayoutData(gridData2);
        radioContainer.setLayout(new GridLayout(2, false));
        KSButton positiveRadio = projectGuiUtil.crateKSButton(radioContainer, 16, "cwAntHarRule8AreaEnable", "仅验证以下词");
        positiveRadio.setData(KS.VALUE, "true");
        KSButton negativeRadio = projectGuiUtil.crateKSButton(radioContainer, 16, "cwAntHarRule8AreaEnable", "仅不验证以下词");
        negativeRadio.setData(KS.VALUE, "false");
        Text textArea = projectGuiUtil.createText(parent, 2626, "");
        GridData gridData3 = new GridData();
        gridData3.heightHint = 85;
        gridData3.widthHint = 500;
        gridData3.verticalIndent = 3;
        gridData3.horizontalIndent = 18;
        textArea.setLayoutData(gridData3);
        textArea.setTextLimit(4000);
        return new Control[]{negativeRadio, textArea};
    }

    /**
     * Creates a rule checkbox bound to code, an optional tip, and a 500x85 multi-line text area
     * limited to 4000 characters. It returns the checkbox and the area; the area starts with an
     * empty name, so callers must set its KS.NAME.
     */
    private Control[] createRuleWithText(Composite parent, int style, String code, String buttonText, String tipText) {
        KSButton radioButton = projectGuiUtil.crateKSButton(parent, style, code, buttonText);
        GridData gridData1 = new GridData();
        gridData1.verticalIndent = 8;
        radioButton.setLayoutData(gridData1);
        if (KSUtil.isNotEmpty(tipText)) {
            StyledText styledText = projectGuiUtil.createStyledText(parent, 0, tipText, 18, 1, 1, R.color_gray72);
            styledText.setFont(swtResources.getFont("微软雅黑", FontResources.f9, 0));
        }
        Text textArea = projectGuiUtil.createText(parent, 2626, "");
        GridData gridData2 = new GridData();
        gridData2.heightHint = 85;
        gridData2.widthHint = 500;
        gridData2.verticalIndent = 3;
        gridData2.horizontalIndent = 18;
        textArea.setLayoutData(gridData2);
        textArea.setTextLimit(4000);
        return new Control[]{radioButton, textArea};
    }

    /**
     * Creates a section composite with 20 px top and bottom margins and a painter that draws a
     * titled frame in that margin. Callers then build the section's content inside it.
     */
    private Composite createSectionHeader(Composite parent, final String headerText) {
        Composite headerComposite = new Composite(parent, 536870912);
        headerComposite.setLayoutData(new GridData(768));
        GridLayout headerLayout = frameUtil.createGridLayout(1);
        headerLayout.marginLeft = 4;
        headerLayout.marginTop = 20;
        headerLayout.marginRight = 4;
        headerLayout.marginBottom = 20;
        headerComposite.setLayout(headerLayout);
        // draws a titled frame; state 2 means the section is active (blue, double lines)
        headerComposite.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent arg0) {
                GC gc = arg0.gc;
                // The state is chosen by matching the title against the two section messages, so
                // any other title always paints as inactive.
                int sectionState = 0;
                if (Messages.anti_harassmodel.equals(headerText)) {
                    sectionState = AntiHarass2015.this.modelHeaderState;
                } else if (Messages.anti_harassrules.equals(headerText)) {
                    sectionState = AntiHarass2015.this.rulesHeaderState;
                }
                Composite composite = (Composite) arg0.widget;
                Rectangle bounds = composite.getClientArea();
                GridLayout layout = (GridLayout) composite.getLayout();
                Color originalColor = gc.getForeground();
                if (sectionState == 2) {
                    gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue37));
                } else {
                    gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_graycf));
                }
                int startX = 0;
                int startY = 0;
                int endX = startX + 16;
                // The top line sits in the middle of the top margin. With marginTop 20 that is y =
                // (20 - 2) / 2 = 9, and the active state draws a second line at y = 10.
                startY = (layout.marginTop - 2) / 2;
                gc.drawLine(startX, startY, endX, startY);
                if (sectionState == 2) {
                    endX = startX + 16;
                    startY = (layout.marginTop - 2) / 2;
                    gc.drawLine(startX, startY + 1, endX, startY + 1);
                }
                // The title starts after the 16 px left segment plus a 5 px gap. It is vertically
                // centred in the margin; for example, a 16 px text height gives y = (20 - 16) / 2
                // = 2.
                startX += 16;
                startX += 5;
                Font originalFont = gc.getFont();
                gc.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f10, 1));
                Point textExtent = gc.textExtent(headerText);
                startY = (layout.marginTop - textExtent.y) / 2;
                int startX1 = startX;
                int startY1 = startY;
                Color saveColor = null;
                // The title is always drawn in blue. In the active state the foreground is already
                // blue; otherwise blue is applied just for the string and then the frame color is
                // restored.
                if (sectionState != 2) {
                    saveColor = gc.getForeground();
                    gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue37));
                }
                gc.drawString(headerText, startX1, startY1, true);
                if (saveColor != null) {
                    gc.setForeground(saveColor);
                }
                gc.setFont(originalFont);
                startX += textExtent.x + 5;
                // endX simplifies to bounds.width, so the top line runs from 5 px after the title
                // to the right edge.
                endX = startX + (bounds.width - startX);
                startY = (layout.marginTop - 2) / 2;
                gc.drawLine(startX, startY, endX, startY);
                if (sectionState == 2) {
                    endX = startX + (bounds.width - startX);
                    startY = (layout.marginTop - 2) / 2;
                    gc.drawLine(startX, startY + 1, endX, startY + 1);
                }
                // Draws the left, right and bottom borders. In the active state an inner second
                // line is added at x = 1, x = width - 2 and y = height - 2 to double them.
                startX = 0;
                startY = (layout.marginTop - 2) / 2;
                gc.drawLine(startX, startY, startX, bounds.height);
                if (sectionState == 2) {
                    startX++;
                    startY = (layout.marginTop - 2) / 2;
                    gc.drawLine(startX, startY, startX, bounds.height);
                }
                if (sectionState == 2) {
                    startX = bounds.width - 2;
                    startY = (layout.marginTop - 2) / 2;
                    gc.drawLine(startX, startY, startX, bounds.height - 1);
                }
                startX = bounds.width - 1;
                startY = (layout.marginTop - 2) / 2;
                gc.drawLine(startX, startY, startX, bounds.height - 1);
                if (sectionState == 2) {
                    startX = 0;
                    startY = bounds.height - 2;
                    gc.drawLine(startX, startY, bounds.width - 2, startY);
                }
                startX = 0;
                startY = bounds.height - 1;
                gc.drawLine(startX, startY, bounds.width - 1, startY);
                // Restores the caller's foreground so later painting on this GC is unaffected.
                gc.setForeground(originalColor);
            }
        });
        return headerComposite;
    }

    /**
     * Highlights the given section and scrolls so that its top sits 10 px below the top of the
     * view. For example, bounds.y = 400 gives origin y = 390. A null or unknown section leaves
     * everything unchanged.
     */
    @Override
    public void prepareLayout(Composite section) {
        if (section == null) {
            return;
        }
        PrintInfoUtil.print("  设置选中的界面 开始 ------");
        ScrollBar verticalBar = scrollComposite.getVerticalBar();
        int min = verticalBar.getMinimum();
        int selection = verticalBar.getSelection();
        if (section.equals(modelSection)) {
            Rectangle bounds = modelSection.getBounds();
            modelHeaderState = 2;
            rulesHeaderState = 0;
            modelSection.redraw();
            rulesSection.redraw();
            verticalBar.setSelection(bounds.y - min);
            scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
        } else if (section.equals(rulesSection)) {
            Rectangle bounds = rulesSection.getBounds();
            modelHeaderState = 0;
            rulesHeaderState = 2;
            modelSection.redraw();
            rulesSection.redraw();
            int selectedIndex = bounds.y - min;
            scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
            verticalBar.setSelection(selectedIndex);
        }
        PrintInfoUtil.print("  设置选中的界面 结束------");
    }

    /**
     * Probes the content point at x = 20, 50 px below the current scroll origin, and highlights
     * and focuses whichever section contains it. For example, origin y = 300 probes y = 350; with
     * the model section spanning 10 to 290 and the rules section starting at 320, the rules
     * section wins. A point in neither section changes nothing.
     */
    private void onVerticalScroll(Event arg0) {
        Point origin = scrollComposite.getOrigin();
        Rectangle modelBounds = modelSection.getBounds();
        Rectangle rulesBounds = rulesSection.getBounds();
        Point viewport = new Point(20, origin.y + 50);
        if (modelBounds.contains(viewport)) {
            modelHeaderState = 2;
            rulesHeaderState = 0;
            modelSection.redraw();
            rulesSection.redraw();
            clientSet.focusPanel(this, modelSection);
        } else if (rulesBounds.contains(viewport)) {
            modelHeaderState = 0;
            rulesHeaderState = 2;
            modelSection.redraw();
            rulesSection.redraw();
            clientSet.focusPanel(this, rulesSection);
        }
    }
}
