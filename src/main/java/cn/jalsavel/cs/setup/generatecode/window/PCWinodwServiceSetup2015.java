/*
 * Builds a scrollable settings page for the code item selected in the GenerateCodeShell, with a
 * delayed-response section and a reception section, and keeps one Gc2RespCsSetForm per language.
 * initLayout builds the header row and the scroll area, and createContent builds both sections
 * before calling initData. initData loads the language list from the server and hands it to
 * showRespCsSet, which picks or creates the entry for the combo's language and fills the controls.
 * validateForm copies control values back into that entry; both the language switch and getValue
 * run it first, so edits are stored before another language is shown or the list is returned.
 * Scrolling and initExtraUi mark the current section with stateKey value 2 and the other with 0.
 */
package cn.jalsavel.cs.setup.generatecode.window;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeServiceGroup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.setup.servicemanage.ServiceGroupingEdite;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode.GcCustomerForm;
import cn.jalsavel.web.form.generatecode.GcGroupForm;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2RespCsSetForm;
import cn.jalsavel.web.form.managecenter.McCustomerGroupingForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 描述：服务设置
 */
public class PCWinodwServiceSetup2015 extends ClientPanel2015 {

    /**
     * Loads this page's saved settings from the server in initData through the
     * "nv2015_gc_queryByPanel" request.
     */
    private AutoAssignCtrl autoAssignCtrl;

    /**
     * Supplies the selected code item, the current tab text, the selected site id and the
     * controller.
     */
    private GenerateCodeShell generateCodeShell;

    /**
     * Read from the shell once in the constructor, so the shell must already hold its controller;
     * used here to load the backup group list.
     */
    private GenerateCodeCtrl generateCodeCtrl;

    //默认 延迟应答 区域
    private Composite defaultPanel;
    //高级接待接待中心
    private Composite callingCenterPanel;

    //当前的位置
    private CLabel nowPlaceLabel;

    //语言版本
    private Label languageLabel;
    /**
     * Its current value chooses which entry of respCsSetForms is shown and edited; the listener
     * from bindLanguageListener puts the old choice back when validation fails.
     */
    private Combo languageCombo;

    //代码基本配置
    private Gc2BasicCfgForm basicCfgForm;
    //接待客服设置
    private Gc2RespCsSetForm respCsSetForm;
    //接待客服设置--多语言
    private List<Gc2RespCsSetForm> respCsSetForms;

    private Control[] panelControlsA;
    private Control[] panelControlsB;
    private Control[] panelControlsC;

    private Button switchboardButton;//分配给总机

    private Button singleServerButton;//分配给特定客服

    private Button groupButton;//分配给分组

    private Button spareButton;

    /**
     * Filled once with customers that have no duplicate ids; item index k is stored under the data
     * key "k" with the customer id, and the name "respCs" links it to the form property.
     */
    private Combo respCsCombo;

    /**
     * A checkbox in the layout from createGroupingPanel and a radio in the one from
     * createSimplePanel; showGroupsNoButton is only created by createSimplePanel.
     */
    private Button showGroupsYesButton;//显示分组

    private Button showGroupsNoButton;//不显示分组

    /**
     * Set from the memory service check for AF_GROUP_ADVISORY; it chooses createGroupingPanel and
     * turns off the required-column check in validateForm.
     */
    private boolean advisoryEnabled;//是否启用导购分组

    /**
     * Created by either group layout; it stays null when createRespPanel builds neither, and
     * group-string handling is then skipped.
     */
    private GenerateCodeServiceGroup serviceGroup;//接待分组

    private Label groupSettingLabel = null;//分组设置标签

    /**
     * In the advisory layout it holds the prompt text and preview link; in the simple layout it
     * holds the show-groups radios, the column count and the title. It is shown only while the
     * group type is selected.
     */
    private Composite groupSettingPanel = null;//分组设置面板

    private Label selectGroupLabel;//选中分组

    /**
     * Wraps the group-type controls so the response-type listener can hide or show them together.
     */
    private Composite groupPanel;

    /**
     * Created lazily by getServiceManageCtrl and shared by every new-group dialog.
     */
    private ServiceManageCtrl serviceManageCtrl;

    /**
     * 有参数构造函数
     *
     * @param parent
     * @param style
     */
    public PCWinodwServiceSetup2015(Composite parent, int style, AutoAssignCtrl autoAssignCtrl,
                                    GenerateCodeShell generateCodeShell) {
        super(parent, style);
        this.autoAssignCtrl = autoAssignCtrl;
        this.generateCodeShell = generateCodeShell;
        // The controller is taken now, while showRespCsSet asks the shell for it again on each
        // call.
        this.generateCodeCtrl = generateCodeShell.getController();
    }

    @Override
    public void initLayout() {
        // The header row is built first and the scroll area second. createContent runs inside this
        // method, so contentComposite must be set before that call.
        this.setLayout(frameUtil.createGridLayout(1));

        //当前位置 & 语言版本
        Composite top = new Composite(this, SWT.DOUBLE_BUFFERED);
        top.setBackground(swtResources.getColor(R.color_grayf4));
        GridData topData = new GridData(GridData.FILL_HORIZONTAL);
        topData.heightHint = 33;
        top.setLayoutData(topData);

        // Four columns: a fixed "current place" label, the place CLabel taking the remaining
        // width, the language label and the language combo.
        GridLayout topLayout = new GridLayout(4, false);
        topLayout.marginLeft = 15;
        topLayout.marginRight = 15;
        top.setLayout(topLayout);

        projectGuiUtil.createLabel(top, SWT.NONE, Messages.code_nowplace + "：");
        // Starts with the same text as the label beside it; initData replaces it with the path
        // "tab > code name > delay setting".
        nowPlaceLabel = projectGuiUtil.createCLabel(top, SWT.NONE, Messages.code_nowplace + "：");
        nowPlaceLabel.setForeground(swtResources.getColor(R.color_gray72));
        nowPlaceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        languageLabel = projectGuiUtil.createLabel(top, SWT.NONE, Messages.base_language + "：");
        languageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        languageCombo = frameUtil.createLanguageCombo(top, null);
        languageCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

        // The scroll area has only a vertical bar; its content composite holds both sections.
        scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
        scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));

        contentComposite = scrollComposite.getContent();
        GridLayout contentLayout = frameUtil.createGridLayout(1);
        contentLayout.marginTop = 10;
        contentLayout.marginLeft = 14;
        contentLayout.marginRight = 14;
        contentLayout.marginBottom = 50;
        // Puts 30 pixels between the sections, with a 50-pixel bottom margin under the last one.
        contentLayout.verticalSpacing = 30;
        this.contentComposite.setLayout(contentLayout);

        ScrolledComposite scrollComp = scrollComposite.getScrolledComposite();
        createContent(contentComposite);

        ScrollBar bar = scrollComp.getVerticalBar();
        // Each change of the vertical bar re-runs onScroll so the highlighted section follows the
        // visible area.
        bar.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                onScroll(event);
            }
        });

        // The language listener is bound last, after createContent has built the combo and started
        // the first data load.
        bindLanguageListener();
    }

    @Override
    protected void onScroll(Event event) {
        Point origin = scrollComposite.getOrigin();
        Rectangle defaultRect = defaultPanel.getBounds();
        Rectangle rect = callingCenterPanel.getBounds();

        Composite selComp = null;
        // The probe point is 20 pixels in and 50 pixels below the visible top; for example, with
        // origin y 300 it is (20, 350). The section whose bounds contain it becomes current.
        Point eventTag = new Point(20, origin.y + 50);
        // The calling-center section is tested first, so it wins if both sections contain the
        // point. If neither does, selComp stays null and nothing changes.
        if (rect != null && rect.contains(eventTag)) {
            languageLabel.setVisible(true);
            languageCombo.setVisible(true);
            selComp = callingCenterPanel;
            callingCenterPanel.setData(stateKey, 2);
            // Notifies the host that this section is now current, the same call used when
            // validation sends the user to a section.
            communal.onPanelCreated(this, callingCenterPanel);
        } else if (defaultRect.contains(eventTag)) {
            languageLabel.setVisible(true);
            languageCombo.setVisible(true);
            selComp = defaultPanel;
            defaultPanel.setData(stateKey, 2);
            communal.onPanelCreated(this, defaultPanel);
        }

        // Only after a match is the other section reset to state 0 and both redrawn, so their
        // highlight matches the state value.
        if (selComp != null) {
            if (!selComp.equals(defaultPanel)) {
                defaultPanel.setData(stateKey, 0);
            }
            if (callingCenterPanel != null && !selComp.equals(callingCenterPanel)) {
                callingCenterPanel.setData(stateKey, 0);
            }

            defaultPanel.redraw();
            if (callingCenterPanel != null) callingCenterPanel.redraw();
        }
    }

    private void bindLanguageListener() {
        SelectionAdapter listener = new SelectionAdapter() {
            // Remembers the last accepted index. It starts at 0, so a failed check before any
            // accepted change puts the combo back on its first item.
            private int lastSelectedIndex;

            public void widgetSelected(SelectionEvent e) {
                Widget widget = e.widget;
                if (widget.equals(languageCombo)) {
                    Combo combo = (Combo) widget;
                    // validateForm also writes the current controls into the form of the language
                    // being left, so edits to language A are kept before language B is loaded.
                    if (validateForm() == false) {
                        // Cancelling the event and selecting the old index both keep the combo on
                        // the language whose edits failed validation.
                        e.doit = false;
                        combo.select(lastSelectedIndex);
                        return;
                    }
                    lastSelectedIndex = combo.getSelectionIndex();
                    // showRespCsSet now reads the newly selected combo value and shows, or
                    // creates, that language's entry.
                    showRespCsSet(respCsSetForms);
                }
            }
        };

        languageCombo.addSelectionListener(listener);
    }

    @Override
    public void createContent(Composite parent) {
        // Section index given to createSectionPanel: 0 for the delay section and 1 for the
        // calling-center section.
        int i = 0;

        //默认 延迟应答
        defaultPanel = this.createSectionPanel(parent, Messages.pcwin_delayed, i++);
        createDelayPanel(defaultPanel);
        // The delay section starts as the current one (state 2).
        defaultPanel.setData(stateKey, 2);

        //接待中心
        callingCenterPanel = this.createSectionPanel(parent, Messages.code_callingcenter, i++);
        createRespPanel(callingCenterPanel);

        Rectangle bounds = communal.getBounds();
        // Adds a spacer when the host is taller than 180 pixels plus the calling-center height;
        // for example, host height 700 and section height 400 give 580, so a 120-pixel spacer is
        // added.
        int contentHeight = 180 + callingCenterPanel.computeSize(-1, -1).y;
        int offsetHeight = bounds.height - contentHeight;
        if (offsetHeight > 0) {
            Composite autoComp = new Composite(parent, SWT.NONE);
            GridData autoData = new GridData(GridData.FILL_HORIZONTAL);
            autoData.heightHint = offsetHeight;
            autoComp.setLayoutData(autoData);
        }

        // initData needs the radios and combos already built. Both of its asynchronous callbacks
        // call setDirty(false) after filling controls, clearing any dirty flag raised by those
        // fills.
        adjustLayout();
        initData();
        bindModifyListener(parent);
    }

    private void adjustLayout() {

    }

    @Override
    public void initData() {
        try {
            // The selected code item keeps its Gc2BasicCfgForm under the data key "value"; if
            // either is missing, a prompt is shown and loading stops.
            Composite codeItem = generateCodeShell.getSelectedCodeItem();
            if (codeItem == null) {
                KSPromptDialog.showMessage(communal, Messages.err_gc_noinitdata, true);
                return;
            }
            basicCfgForm = (Gc2BasicCfgForm) codeItem.getData("value");
            if (basicCfgForm == null) {
                KSPromptDialog.showMessage(communal, Messages.err_gc_noinitdata, true);
                return;
            }
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }

        // Builds the breadcrumb shown in nowPlaceLabel from the tab name, the code name and the
        // delay-setting caption.
        StringBuilder buf = new StringBuilder(generateCodeShell.getCurrentTab());
        buf.append(" > ");
        buf.append(basicCfgForm.getCodeName()).append(" > ");
        buf.append(Messages.pcwin_delayedset);
        nowPlaceLabel.setText(buf.toString());

        // The request names the PCRESPCFG panel type and the code id; the result is a list with
        // one form per language.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("panelType", OcConstant.Gc2015SetParams.PCRESPCFG.name());
        params.put("codeId", basicCfgForm.getCodeId());

        communal.setProgressVisible(true);
        // Asynchronous: the list arrives later in onSuccess, is stored in respCsSetForms, is
        // shown, and then the dirty flag is cleared.
        autoAssignCtrl.loadServerData("nv2015_gc_queryByPanel", params, new KsCommCommandImpl(communal) {

            @Override
            public void onSuccess(Object bean) {
                PrintInfoUtil.print("  bean: " + bean);

                respCsSetForms = (List<Gc2RespCsSetForm>) bean;

                showRespCsSet(respCsSetForms);
                setDirty(false);
            }
        });

        // Fires the switchboard handler now, so the group and customer controls are hidden until
        // the loaded data chooses a response type.
        SWTUtil.doSwtEvent(switchboardButton, SWT.Selection);
    }

    private void showRespCsSet(List<Gc2RespCsSetForm> respCsSetForms) {
        // A null list means the data has not arrived yet, so nothing is filled.
        if (respCsSetForms == null) return;

        // The first form whose languageType equals the combo value becomes the one being edited.
        String selLang = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
        respCsSetForm = null;
        for (Gc2RespCsSetForm lang : respCsSetForms) {
            String tmp = lang.getLanguageType();
            if (selLang != null && selLang.equals(tmp)) {
                respCsSetForm = lang;
                break;
            }
        }
        // With no entry for this language, a new form tagged with it is appended to the same list,
        // so getValue returns it with the others.
        if (respCsSetForm == null) {
            respCsSetForm = new Gc2RespCsSetForm();
            respCsSetForm.setLanguageType(selLang);
            respCsSetForms.add(respCsSetForm);
        }

        // The form's properties become a map keyed by property name; fillControls matches those
        // keys to each control's "name" data.
        Map<String, Object> map = KSUtil.setBean2Map(respCsSetForm);
        frameUtil.fillControls(contentComposite, map);

        //填充面板
        SWTUtil.doSwtEvent(showGroupsYesButton, SWT.Selection);
        SWTUtil.doSwtEvent(showGroupsNoButton, SWT.Selection);

        //设置服务类型
        this.selectRespType(respCsSetForm.getRespType());

        GenerateCodeCtrl ctrl = generateCodeShell.getController();
        final Map<String, Object> map1 = ctrl.getCachedGroupData();
        // Cached group data is used directly. Otherwise it is fetched by site id in a background
        // Job, and widgets are only touched in asyncExec on the UI thread.
        if (map1 == null) {
            final Integer siteId = generateCodeShell.getSelectedSiteId();
            Job job = new Job("showcustomer") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        final Map<String, Object> result = ctrl.queryGroupCustomers(siteId);
                        if (result != null) {
                            Display.getDefault().asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // selLang is the language of the call that started the Job, so
                                    // a late result is applied with the language that was selected
                                    // when it was asked for.
                                    applyGroupData(result, selLang);
                                    setDirty(false);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // A failure is printed and shown as an error dialog on the UI thread; the
                        // Job still returns OK_STATUS.
                        PrintInfoUtil.print(e);
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                KSPromptDialog.showError(getShell(), e);
                            }
                        });
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();

        } else {
            applyGroupData(map1, selLang);
        }
    }

    private void applyGroupData(Map<String, Object> map, String selLang) {
        if (serviceGroup != null) {
            // Rebuilds the group tree from the form's respGroup string, split on "_" — the same
            // separator validateForm uses to write it back.
            serviceGroup.parseGroupSpec(respCsSetForm.getRespGroup(), "_").setLanguageType(selLang).reset();
        }

        //分组客服
        if (respCsCombo != null && !respCsCombo.isDisposed() && respCsCombo.getItemCount() < 1) {
            // The group data map keeps its customer list under the key "customers".
            List<GcCustomerForm> cmrs = (List<GcCustomerForm>) map.get("customers");
            fillRespCsCombo(cmrs);
        }
    }

    private void fillRespCsCombo(List<GcCustomerForm> cmrs) {
        // A null or empty list adds nothing.
        if (cmrs == null || cmrs.size() < 1) return;

        Set<Object> exists = new HashSet<Object>();
        // k counts only the items added, so the data key matches the combo index; for example, ids
        // [5, 7, 5, 9] give 0→5, 1→7, 2→9.
        for (int i = 0, k = 0; i < cmrs.size(); i++) {
            GcCustomerForm cmr = cmrs.get(i);
            if (exists.contains(cmr.getCustomerId())) continue;

            exists.add(cmr.getCustomerId());
            respCsCombo.add(frameUtil.getCustomerName(cmr.getCustomerId()));
            respCsCombo.setData(k + "", cmr.getCustomerId());
            // The item whose id equals the form's respCs is selected.
            if (cmr.getCustomerId().equals(respCsSetForm.getRespCs())) {
                respCsCombo.select(k);
            }
            k++;
        }
    }

    private void selectRespType(Integer respType) {
        // Null or -1 means switchboard, 0 means group, and any other value means a single customer
        // service agent; these match the values given in createRespPanel.
        if (respType == null || respType == -1) {
            switchboardButton.setSelection(true);
            if (groupButton != null) groupButton.setSelection(false);
            singleServerButton.setSelection(false);

            // Setting the selection does not raise events, so the selection event is fired by hand
            // to run the visibility listener.
            SWTUtil.doSwtEvent(switchboardButton, SWT.Selection);
        } else {
            if (respType == 0) {
                switchboardButton.setSelection(false);
                if (groupButton != null) groupButton.setSelection(true);
                singleServerButton.setSelection(false);

                if (groupButton != null) SWTUtil.doSwtEvent(groupButton, SWT.Selection);

            } else {
                switchboardButton.setSelection(false);
                if (groupButton != null) groupButton.setSelection(false);
                singleServerButton.setSelection(true);

                SWTUtil.doSwtEvent(singleServerButton, SWT.Selection);
            }
        }
    }

    @Override
    public Map<String, Object> getValue(boolean justValidate) {
        // Returns null before the content is built.
        if (contentComposite == null) {
            return null;
        }

        boolean flag = this.isDirty();
        // With justValidate and a dirty page it returns {"validate": false} without checking the
        // controls.
        if (justValidate && flag) {
            Map<String, Object> results = new HashMap<String, Object>();
            results.put("validate", false);
            return results;
        }

        // On a dirty page a passing check returns the code id plus every language's form under the
        // PCRESPCFG key; a failing check returns {"validate": true}. A clean page returns null.
        if (flag) {
            if (validateForm()) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("codeId", basicCfgForm.getCodeId());
                data.put(OcConstant.Gc2015SetParams.PCRESPCFG.name(), respCsSetForms);
                return data;
            }

            Map<String, Object> results = new HashMap<String, Object>();
            results.put("validate", true);
            return results;
        }

        return null;

    }

    private boolean validateForm() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Reads every named control into a map keyed by its "name" data.
        frameUtil.collectValues(contentComposite, map);

        // Group type without the advisory layout needs a value in respColumns; it is compared with
        // the empty string.
        if (groupButton != null && groupButton.getSelection() && advisoryEnabled == false && "".equals(KSUtil.getString(map.get("respColumns")))) {
            KSPromptDialog.showWarning(getShell(), KSValidateDialog.getRequiredMessage(Messages.code_chatnumber));
            communal.onPanelCreated(this, callingCenterPanel);
            initExtraUi(callingCenterPanel);
            return false;
        }

        // Group type with a loaded group tree needs at least one group chosen, shown by a non-null
        // group string.
        if (groupButton != null && serviceGroup.getGroupedTree() != null && groupButton.getSelection() && serviceGroup.getGroupString() == null) {
            KSPromptDialog.showWarning(getShell(), KSValidateDialog.getRequiredMessage(Messages.code_showlisting));
            communal.onPanelCreated(this, callingCenterPanel);
            initExtraUi(callingCenterPanel);
            return false;
        }

        // Single-server type needs a customer chosen in the respCs combo.
        if (singleServerButton.getSelection() && map.get("respCs") == null) {
            KSPromptDialog.showWarning(getShell(), KSValidateDialog.getRequiredMessage(Messages.auto_selectservice));
            // Each failed check warns, makes the calling-center section current, scrolls to it,
            // and returns before any value is copied.
            communal.onPanelCreated(this, callingCenterPanel);
            initExtraUi(callingCenterPanel);
            return false;
        }

        // Only after every check passes are the values copied into the current language's form,
        // and the group string is rebuilt with "_".
        SWTUtil.map2Bean(map, respCsSetForm);
        if (serviceGroup != null) {
            respCsSetForm.setRespGroup(serviceGroup.buildGroupString("_"));
        }

        return true;
    }

    /**
     * 延迟应答
     *
     * @param delayComposite
     */
    private void createDelayPanel(Composite delayComposite) {
        // Four columns: hint label, time label, seconds field and unit label.
        Composite panel = new Composite(delayComposite, SWT.NONE);
        GridLayout layout = frameUtil.createGridLayout(4);
        layout.marginTop = 10;
        layout.marginLeft = 18;
        layout.marginRight = 18;
        layout.marginBottom = 2;
        layout.horizontalSpacing = 10;
        panel.setLayout(layout);

        projectGuiUtil.createLabel(panel, SWT.NONE, Messages.code_delayti);
        projectGuiUtil.createRightLabel(panel, Messages.base_time + "：");

        Text connWaitTime = projectGuiUtil.createText(panel, SWT.BORDER, 3, null);
        SWTUtil.setTextDigitsListener(connWaitTime, 3);
        connWaitTime.setLayoutData(new GridData(50, -1));
        // The name connWaitTime links this field to the form property of the same name for both
        // filling and collecting.
        connWaitTime.setData("name", "connWaitTime");

        projectGuiUtil.createLabel(panel, SWT.NONE, Messages.base_second);
    }

    /**
     * 访客接入 接待中心
     *
     * @param callingCenter
     */
    private void createRespPanel(Composite callingCenter) {
        // Two columns: each response-type radio is followed by its description label from
        // createRespTypeButton.
        KsEnableVisiblePanel panel = new KsEnableVisiblePanel(callingCenter, SWT.NONE);
        GridLayout layout = frameUtil.createGridLayout(2);
        layout.marginTop = 10;
        layout.marginLeft = 18;
        layout.marginRight = 18;
        layout.marginBottom = 2;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 5;
        panel.setLayout(layout);
        panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //分配给总机
        switchboardButton = createRespTypeButton(panel, Messages.chat_switchboard, Messages.chat_switchboardti, -1);
        switchboardButton.setSelection(true);

        LocalMemoryService localMS = LocalSourceCtrl.getInstance().getMemoryService();
        // The advisory check picks createGroupingPanel; otherwise the disabled flag or
        // AF_OC_DISGROUPING.getIsSell() picks createSimplePanel. With neither, groupButton and
        // serviceGroup stay null.
        boolean disabled = localMS.isVisitorBlocked(IncrementServices.AF_OC_DISGROUPING.name());
        advisoryEnabled = localMS.isVisitorBlocked(IncrementServices.AF_GROUP_ADVISORY.name());

        //分配给部门
        if (advisoryEnabled) {
            createGroupingPanel(panel);
        } else if (disabled || IncrementServices.AF_OC_DISGROUPING.getIsSell()) {
            createSimplePanel(panel);
        }

        //分配给特定客服
        singleServerButton = createRespTypeButton(panel, Messages.chat_singleserver, Messages.chat_singleserverti, 1);

        // Holds the customer combo; it is visible only while the single-server type is selected.
        Composite rackComp12 = new Composite(panel, SWT.NONE);
        GridData rackComp12Data = new GridData();
        rackComp12Data.horizontalSpan = 2;
        rackComp12.setLayoutData(rackComp12Data);

        GridLayout gridLayout = frameUtil.createGridLayout(2);
        gridLayout.marginLeft = 20;
        gridLayout.marginBottom = 10;
        rackComp12.setLayout(gridLayout);

        projectGuiUtil.createRightLabel(rackComp12, Messages.auto_selectservice + "：");
        respCsCombo = projectGuiUtil.createCombo(rackComp12);
        respCsCombo.setData("name", "respCs");
        respCsCombo.setLayoutData(new GridData(110, -1));

        //分配给后备客服
        Composite rackComp14 = new Composite(panel, SWT.NONE);
        GridData rackComp14Data = new GridData(GridData.FILL_HORIZONTAL);
        rackComp14Data.horizontalSpan = 2;
        rackComp14.setLayoutData(rackComp14Data);

        GridLayout rackComp14Layout = new GridLayout(2, false);
        rackComp14Layout.marginWidth = 0;
        rackComp14.setLayout(rackComp14Layout);

        createButton(rackComp14, SWT.CHECK, "backUpEnable", "所设置接待客服均离线/离开时，由该分组进行接待：");
        final Combo backUpGroupCombo = projectGuiUtil.createCombo(rackComp14);
        backUpGroupCombo.setLayoutData(new GridData(80, -1));
        setNameData(backUpGroupCombo, "backUpGroup");
        generateCodeCtrl.loadGroupList(new KsCommCommand() {

            @Override
            public void doException(Throwable exp) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void doCallback(Object result) {
                // Index 0 is the switchboard with data -1, and each group goes at k+1 with its id.
                // For example, group ids [3, 8] with saved backup 8 give the items [switchboard,
                // 3, 8] and select index 2.
                List<GcGroupForm> groups = (List<GcGroupForm>) result;
                int k = 0, sel = 0;
                backUpGroupCombo.add(Messages.chat_switchboard);
                backUpGroupCombo.setData(k + "", -1);
                Integer gid = null;
                // If the form has not been loaded yet, gid stays null and the switchboard item is
                // selected.
                if (respCsSetForm != null) {
                    gid = respCsSetForm.getBackUpGroup();
                }
                // With no groups only the switchboard item exists, and it is selected only when
                // the saved backup is -1.
                if (groups == null) {
                    if (gid != null && NumberUtils.isEqualsInt(gid, -1)) {
                        backUpGroupCombo.select(k);
                    }
                    return;
                }
                for (GcGroupForm group : groups) {
                    Integer id = group.getGroupId();
                    backUpGroupCombo.add(group.getGroupName());
                    backUpGroupCombo.setData((k + 1) + "", id);
                    if (NumberUtils.isEqualsInt(gid, id)) {
                        sel = k + 1;
                    }
                    k++;
                }
                backUpGroupCombo.select(sel);
            }

        });

        // One listener for all response-type radios: switchboard hides the group controls and the
        // customer row, group shows the group controls, and single server shows only the customer
        // row.
        SelectionAdapter listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button btn = (Button) e.widget;
                if (btn.equals(switchboardButton)) {//总机
                    if (groupSettingLabel != null) groupSettingLabel.setVisible(false);
                    if (groupSettingPanel != null) groupSettingPanel.setVisible(false);
                    if (serviceGroup != null) serviceGroup.setRootVisible(false);
                    if (groupPanel != null) groupPanel.setVisible(false);
                    rackComp12.setVisible(false);
                } else if (btn.equals(groupButton)) {//接待分组
                    if (groupSettingLabel != null) groupSettingLabel.setVisible(true);
                    if (groupSettingPanel != null) groupSettingPanel.setVisible(true);
                    if (serviceGroup != null) serviceGroup.setRootVisible(true);
                    if (groupPanel != null) groupPanel.setVisible(true);
                    rackComp12.setVisible(false);
                } else if (btn.equals(singleServerButton)) {
                    if (groupSettingLabel != null) groupSettingLabel.setVisible(false);
                    if (groupSettingPanel != null) groupSettingPanel.setVisible(false);
                    if (serviceGroup != null) serviceGroup.setRootVisible(false);
                    if (groupPanel != null) groupPanel.setVisible(false);
                    rackComp12.setVisible(true);
                }

                // Re-lays out the parent and refreshes the scroll area so the content height
                // follows the rows that were shown or hidden.
                btn.getParent().layout();

                scrollComposite.refreshLayout();
            }

        };
        switchboardButton.addSelectionListener(listener);
        if (groupButton != null) groupButton.addSelectionListener(listener);
        singleServerButton.addSelectionListener(listener);

    }

    /**
     * 增强导购功能
     */
    private void createGroupingPanel(KsEnableVisiblePanel panel) {
        //分配给部门、组
        groupButton = createRespTypeButton(panel, Messages.group, Messages.groupti, 0);

        // groupPanel spans both columns and holds the prompt text, the show-groups checkbox and
        // the new-group link.
        groupPanel = new Composite(panel, SWT.NONE);
        GridData groupPanelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        groupPanelLayoutData.horizontalSpan = 2;
        groupPanel.setLayoutData(groupPanelLayoutData);
        groupPanel.setLayout(new GridLayout(2, false));

        projectGuiUtil.createRightLabel(groupPanel, "分组选择提示文案：");

        //分组设置
        groupSettingPanel = new Composite(groupPanel, SWT.NONE);
        GridData groupSettingPanelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        groupSettingPanel.setLayoutData(groupSettingPanelLayoutData);
        GridLayout groupSettingPanelLayout = frameUtil.newGridLayout(2, false);
        groupSettingPanelLayout.horizontalSpacing = 5;
        groupSettingPanel.setLayout(groupSettingPanelLayout);

        Text text = projectGuiUtil.createText(groupSettingPanel, SWT.BORDER, 45, null);
        GridData gd = new GridData();
        gd.widthHint = 300;
        text.setLayoutData(gd);
        // Bound to respTitle; only one of the two group layouts is built, so only one control
        // carries this name.
        text.setData("name", "respTitle");

        createLinkLabel(groupSettingPanel, Messages.code_servedesign, PreviewKeys.GC_ADMINTSERVICE_NEWGROUPTITLE
                .toString());


        // Here showGroups is a single checkbox; this layout has no showGroupsNoButton.
        showGroupsYesButton = createButton(groupPanel, SWT.CHECK, "showGroups", "显示服务分组选择");
        GridData s = new GridData();
        s.horizontalSpan = 2;
        s.horizontalIndent = 15;
        showGroupsYesButton.setLayoutData(s);

        //显示配置和服务分组
        selectGroupLabel = projectGuiUtil.createLabel(groupPanel, SWT.NONE, Messages.code_selegoure);
        selectGroupLabel.setFont(swtResources.getBoldFont(FontResources.f10));
        GridData sg = new GridData();
        sg.horizontalIndent = 12;
        selectGroupLabel.setLayoutData(sg);
        CLabel newGroupLink = projectGuiUtil.createCLabelLink(groupPanel, "新建客服分组");
        newGroupLink.addMouseListener(new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                // The new group form takes the language currently chosen in the combo.
                McCustomerGroupingForm entity = new McCustomerGroupingForm();
                entity.setLanguageType(KSUtil.getString(SWTUtil.getComboValue(languageCombo)));

                ServiceGroupingEdite dialog = new ServiceGroupingEdite(getShell(), entity,
                        getServiceManageCtrl(), new KsCommCommand() {
                    @Override
                    public void doCallback(Object result) {
                        // After the dialog saves a group, the group tree reloads so the new group
                        // can be chosen.
                        if (serviceGroup != null) {
                            serviceGroup.reloadData();
                        }
                    }

                    @Override
                    public void doException(Throwable exp) {

                    }
                });
                dialog.open();
            }
        });

        // The group tree is added below groupPanel in the reception panel; its layout data is cast
        // to GridData to fix its height at 200 pixels.
        serviceGroup = new GenerateCodeServiceGroup(panel, false);
        serviceGroup.setController(generateCodeShell.getController());
        serviceGroup.setClientPanel(this);
        GridData groupUiLayout = (GridData) serviceGroup.getGroupPanel().getLayoutData();
        groupUiLayout.heightHint = 200;

    }

    private void createSimplePanel(KsEnableVisiblePanel panel) {
        //分配给部门、组
        groupButton = createRespTypeButton(panel, Messages.group, Messages.groupti, 0);

        // Same group radio, link and tree as the advisory layout, followed by a settings panel
        // that the show-groups radios control.
        groupPanel = new Composite(panel, SWT.NONE);
        GridData groupPanelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        groupPanelLayoutData.horizontalSpan = 2;
        groupPanel.setLayoutData(groupPanelLayoutData);
        groupPanel.setLayout(new GridLayout(2, false));

        //显示配置和服务分组
        selectGroupLabel = projectGuiUtil.createLabel(groupPanel, SWT.NONE, Messages.code_selegoure);
        selectGroupLabel.setFont(swtResources.getBoldFont(FontResources.f10));
        GridData sg = new GridData();
        sg.horizontalIndent = 10;
        selectGroupLabel.setLayoutData(sg);
        CLabel newGroupLink = projectGuiUtil.createCLabelLink(groupPanel, "新建客服分组");
        newGroupLink.addMouseListener(new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                McCustomerGroupingForm entity = new McCustomerGroupingForm();
                entity.setLanguageType(KSUtil.getString(SWTUtil.getComboValue(languageCombo)));

                ServiceGroupingEdite dialog = new ServiceGroupingEdite(getShell(), entity,
                        getServiceManageCtrl(), new KsCommCommand() {
                    @Override
                    public void doCallback(Object result) {
                        if (serviceGroup != null) {
                            serviceGroup.reloadData();
                        }
                    }

                    @Override
                    public void doException(Throwable exp) {

                    }
                });
                dialog.open();
            }
        });

        serviceGroup = new GenerateCodeServiceGroup(panel, false);
        serviceGroup.setController(generateCodeShell.getController());
        serviceGroup.setClientPanel(this);
        GridData groupUiLayout = (GridData) serviceGroup.getGroupPanel().getLayoutData();
        groupUiLayout.heightHint = 200;

        //设置分组
        groupSettingPanel = new KsEnableVisiblePanel(panel, SWT.NONE);
        GridData groupSettingPanelLayoutData = new GridData(GridData.FILL_BOTH);
        groupSettingPanelLayoutData.horizontalSpan = 2;
        groupSettingPanel.setLayoutData(groupSettingPanelLayoutData);
        GridLayout groupSettingPanelLayout = new GridLayout(4, false);
        groupSettingPanelLayout.marginLeft = 15;
        groupSettingPanelLayout.marginBottom = 10;
        groupSettingPanel.setLayout(groupSettingPanelLayout);

        projectGuiUtil.createRightLabel(groupSettingPanel, Messages.code_showgroup + "：");
        // The Yes and No radios share the name showGroups and carry the values true and false, so
        // the selected one gives the property value.
        showGroupsYesButton = createButton(groupSettingPanel, SWT.RADIO, "", Messages.base_yes);
        showGroupsYesButton.setSelection(true);
        showGroupsYesButton.setData("name", "showGroups");
        showGroupsYesButton.setData("value", true);

        showGroupsNoButton = createButton(groupSettingPanel, SWT.RADIO, "", Messages.base_no);
        GridData showGroupsNoData = new GridData();
        showGroupsNoData.horizontalSpan = 2;
        showGroupsNoButton.setLayoutData(showGroupsNoData);
        showGroupsNoButton.setData("name", "showGroups");
        showGroupsNoButton.setData("value", false);

        final Label l = projectGuiUtil.createRightLabel(groupSettingPanel, Messages.code_chatnumber + "：");
        // Column count bound to respColumns; validateForm requires it when this layout's group
        // type is selected.
        final Text respColumnsText = projectGuiUtil.createText(groupSettingPanel, SWT.BORDER, 1, null);
        SWTUtil.setTextDigitsListener(respColumnsText, 1);
        respColumnsText.setLayoutData(new GridData(20, -1));
        respColumnsText.setData("name", "respColumns");

        final Label l1 = projectGuiUtil.createLabel(groupSettingPanel, SWT.NONE, Messages.code_line);
        final CLabel groupTitleLabel = createLinkLabel(groupSettingPanel, Messages.code_servedesign, PreviewKeys.GC_ADMINTSERVICE_GROUPTITLE
                .toString());

        final Label chatTitleLabel = projectGuiUtil.createRightLabel(groupSettingPanel, Messages.code_chattitle + "：");
        final GridData gd1 = new GridData();
        gd1.horizontalSpan = 3;
        gd1.widthHint = 300;
        final Text respTitleText = projectGuiUtil.createText(groupSettingPanel, SWT.BORDER, 100, null);
        respTitleText.setLayoutData(gd1);
        respTitleText.setData("name", "respTitle");

        SelectionAdapter listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button btn = (Button) e.widget;
                // Radios also send events when they are deselected; these are ignored, so only the
                // newly selected button sets visibility.
                if (!btn.getSelection()) return;
                if (btn == showGroupsYesButton) {
                    groupTitleLabel.setVisible(true);
                    l1.setVisible(true);
                    respColumnsText.setVisible(true);
                    respTitleText.setVisible(true);
                    chatTitleLabel.setVisible(true);
                    l.setVisible(true);
                } else if (btn == showGroupsNoButton) {
                    groupTitleLabel.setVisible(false);
                    l1.setVisible(false);
                    respColumnsText.setVisible(false);
                    respTitleText.setVisible(false);
                    chatTitleLabel.setVisible(false);
                    l.setVisible(false);
                }
                // Lays out the settings panel and its parent, then refreshes the scroll area to
                // match the new height.
                groupSettingPanel.layout();
                groupSettingPanel.getParent().layout();

                scrollComposite.refreshLayout();
            }
        };
        if (showGroupsYesButton != null) showGroupsYesButton.addSelectionListener(listener);
        if (showGroupsNoButton != null) showGroupsNoButton.addSelectionListener(listener);

    }

    private Button createRespTypeButton(Composite panel, String lab, String title, int respType) {
        // Each radio is named respType and keeps its numeric type as "value"; the -1, 0 and 1
        // values match what selectRespType reads.
        Button button = createButton(panel, SWT.RADIO, "", lab);
        button.setData("name", "respType");
        button.setData("value", respType);
        Label label = projectGuiUtil.createLabel(panel, SWT.NONE, title);
        // The description label uses a 9-point font and the same gray as the breadcrumb.
        label.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
        label.setForeground(swtResources.getColor(R.color_gray72));

        return button;
    }

    @Override
    public void initExtraUi(Composite selectedComp) {
        // A null section is ignored, and so is any composite other than the two sections, because
        // its bounds stay null.
        if (selectedComp == null) {
            return;
        }

        PrintInfoUtil.print("  设置选中的界面 开始 ------");
        ScrollBar bar = scrollComposite.getVerticalBar();
        int minimum = bar.getMinimum();
        bar.getSelection();

        Rectangle bounds = null;
        if (selectedComp.equals(defaultPanel)) {
            languageLabel.setVisible(true);
            languageCombo.setVisible(true);
            bounds = defaultPanel.getBounds();
            defaultPanel.setData(stateKey, 2);

        } else if (selectedComp.equals(callingCenterPanel)) {
            languageLabel.setVisible(true);
            languageCombo.setVisible(true);
            bounds = callingCenterPanel.getBounds();
            callingCenterPanel.setData(stateKey, 2);

        }

        // Marks the chosen section current (state 2) and the other 0, redraws both, then moves the
        // bar and the origin.
        if (bounds != null) {
            if (!selectedComp.equals(defaultPanel)) {
                defaultPanel.setData(stateKey, 0);
            }
            if (!selectedComp.equals(callingCenterPanel)) {
                callingCenterPanel.setData(stateKey, 0);
            }

            defaultPanel.redraw();
            callingCenterPanel.redraw();
            bar.setSelection(bounds.y - minimum);

            // The origin is set 10 pixels above the section top; for example, a section at y 420
            // gives origin y 410.
            Point p = new Point(bounds.x, bounds.y - 10);
            scrollComposite.setOrigin(p);
        }
    }

    public ServiceManageCtrl getServiceManageCtrl() {
        // Created once with a null argument and reused by later new-group dialogs.
        if (serviceManageCtrl == null) {
            serviceManageCtrl = new ServiceManageCtrl(null);
        }
        return serviceManageCtrl;
    }

}
