/*
 * Shows and edits a site's offline-message settings in an SWT panel. The visitor is offered either
 * a default message form or a custom page URL; the default form has checkbox rows for shown and
 * required fields, plus email and SMS recipient boxes. Each widget gets a binding name through
 * setControlName, so frameUtil.fillControls and frameUtil.collectValues can move values between a
 * map and every control under leavePanel. initData fetches the selected site's CwSiteCfgForm into
 * siteConfig and loadData pushes it into the widgets. onDataChanged writes the widgets back into
 * that same object, and getValidationError checks the phone list and the URL.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cw.CwSiteCfgForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Description:坐席离线设置</p>
 */

public class ChatMessageonLine extends PublicChatWindow {

    /**
     * Form of the site currently shown. It is null until initData runs or when the lookup finds
     * nothing; loadData, onDataChanged and the defaults callback all stop early in that case.
     */
    private CwSiteCfgForm siteConfig;

    /**
     * Root for fillControls and collectValues, so only controls created beneath it are bound to
     * form fields.
     */
    private Composite leavePanel;

    private Text emailText; //默认留言邮箱
    private Text urlText; //自定义留言页面的URL地址
    private Text phoneText; //接受短信的号码列表
    private Button defaultLeaveButton;
    private Button customLeaveButton;

    public ChatMessageonLine(Composite parent) {
        super(parent);
    }

    @Override
    public void buildLayout(Composite parent) {
        //留言设置面板
        leavePanel = new Composite(parent, SWT.NONE);
        GridLayout leaveLayout = frameUtil.createGridLayout(1);
        leavePanel.setLayout(leaveLayout);

        // The banner is tied to the CW_JMSZ_MESSAGEONLINE preview key.
        createBanner(leavePanel, Messages.base_desc_messageonline, Messages.chat_leavetitle, R.chat_leaveword, Messages.chat_leaveseat, PreviewKeys.CW_JMSZ_MESSAGEONLINE.toString());

        frameUtil.createSpannedLabel(leavePanel, Integer.valueOf(1), 10);

        this.createTitleLabel(leavePanel, Messages.chat_setleave);

        createLeaveOptions(leavePanel);
        createDefaultButton(leavePanel);

        addChangeListener(leavePanel);

        //移除启用按钮上已有的 Modify 监听
        SWTUtil.removeListener(sourceSiteCombo, SWT.Modify, sourceSiteCombo.getListeners(SWT.Modify));
        // onSetup runs only after the combo's existing Modify listeners are removed. From then on,
        // a site switch goes through the selection listener that onSetup adds.
        this.onSetup();
    }

    private void createLeaveOptions(Composite leavePanel){
        Composite leaveComposite = new Composite(leavePanel, SWT.NONE);
        leaveComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout leaveLayout = new GridLayout(1, false);
        leaveLayout.marginLeft = 40;
        leaveComposite.setLayout(leaveLayout);

        //默认留言
        defaultLeaveButton = projectGuiUtil.createButton(leaveComposite, SWT.RADIO, Messages.chat_defultleave, null);
        this.setControlName(defaultLeaveButton, "cwLwPageType");
        // Both radios share the name cwLwPageType and differ only in value: "0" here and "1" on
        // the custom radio. This matches the comparison with 0 in loadData.
        this.setControlValue(defaultLeaveButton, "0");

        Composite tempComposite = new Composite(leaveComposite, SWT.NONE);
        tempComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout tempLayout = new GridLayout(1, false);
        tempLayout.marginLeft = 25;
        tempComposite.setLayout(tempLayout);

        projectGuiUtil.createCLabel(tempComposite, SWT.NONE, Messages.chat_cwlwfield);

        // The two rows offer the same checkbox set, bound to cwLwDis for shown fields and cwLwReq
        // for required ones. loadData hands each row a list, and onDataChanged joins the collected
        // list back into a string.
        this.createRadioGroup(tempComposite, Messages.chat_cwlwdis, "cwLwDis");
        this.createRadioGroup(tempComposite, Messages.chat_cwlwreq, "cwLwReq");

        frameUtil.createSpacer(tempComposite, Integer.valueOf(7));

        //默认留言邮箱
        projectGuiUtil.createCLabel(tempComposite, SWT.NONE, Messages.chat_defultleaveti);
        GridData emailTextData = new GridData();
        emailTextData.widthHint = 400;
        emailTextData.heightHint = 90;
        emailTextData.horizontalIndent = 20;
        emailText = projectGuiUtil.createText(tempComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, Integer.valueOf(200), null);
        emailText.setLayoutData(emailTextData);
        this.setControlName(emailText, "cwLwEmail");

        //默认留言短信
        projectGuiUtil.createCLabel(tempComposite, SWT.NONE, Messages.chat_defupphone);
        GridData phoneTextData = new GridData();
        phoneTextData.widthHint = 400;
        phoneTextData.heightHint = 90;
        phoneTextData.horizontalIndent = 20;
        phoneText = projectGuiUtil.createText(tempComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, Integer.valueOf(100), null);
        phoneText.setLayoutData(phoneTextData);
        // Caps the phone list at 100 characters, in addition to the value passed to createText.
        phoneText.setTextLimit(100);
        // One number per line; getValidationError splits on the line separator and checks each
        // entry.
        this.setControlName(phoneText,"cwLwSMS");

        frameUtil.createSpacer(tempComposite, Integer.valueOf(7));

        //自定义留言页面
        customLeaveButton = projectGuiUtil.createButton(leaveComposite, SWT.RADIO, Messages.chat_customleave, null);
        this.setControlName(customLeaveButton, "cwLwPageType");
        this.setControlValue(customLeaveButton, "1");

        Composite tempComposite2 = new Composite(leaveComposite, SWT.NONE);
        tempComposite2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout tempLayout2 = new GridLayout(1, false);
        tempLayout2.marginLeft = 25;
        tempComposite2.setLayout(tempLayout2);

        GridData data = new GridData();
        data.widthHint = 400;
        urlText = projectGuiUtil.createText(tempComposite2,SWT.BORDER,Integer.valueOf(100),null);
        urlText.setLayoutData(data);
        this.setControlName(urlText,"cwLwUrl");
        // Starts disabled. The radio listeners in onSetup enable it only when the custom page is
        // chosen, and loadData fires one of those listeners.
        urlText.setEnabled(false);
    }

    //创建复选按钮组
    private void createRadioGroup(Composite parent, String text, String bindKey) {
        // Builds one row: a caption, then a checkbox for each CwLwDisKey constant. Each checkbox
        // label is looked up under "chat_" plus the lowercased constant name, so a constant named
        // ABC would use key chat_abc.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout2 = frameUtil.createGridLayout(13);
        layout2.marginLeft = 20;
        composite.setLayout(layout2);
        projectGuiUtil.createRightLabel(composite, text + "：");

        for (CcConstant.CwLwDisKey key : CcConstant.CwLwDisKey.values()) {
            Button button = createRadioButton(composite, Messages.getLanguageString("chat_" + key.name().toLowerCase()));
            this.setControlName(button, bindKey);
            // The stored value is the constant name, so the collected list for the row holds
            // constant names.
            this.setControlValue(button, key.name());
        }
    }

    private Button createRadioButton(Composite composite, String label) {
        // Creates a checkbox rather than a radio, followed by a width-20 filler in the same grid.
        Button button = projectGuiUtil.createButton(composite, SWT.CHECK, label, null);
        frameUtil.createGridLabel(composite, Integer.valueOf(20));
        return button;
    }

    @Override
    protected void onSetup() {
        // On a site switch, onDataChanged first saves the widgets into the old siteConfig, then
        // initData loads the new site. In the reverse order, the old site's widget values would be
        // written into the new site's form.
        SelectionAdapter listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onDataChanged();
                initData();
            }
        };

        sourceSiteCombo.addSelectionListener(listener);

        //默认留言按钮
        defaultLeaveButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Email box and URL box are toggled as a pair; the SMS box stays as it is.
                emailText.setEnabled(true);
                urlText.setEnabled(false);
            }
        });

        //自定义留言按钮
        customLeaveButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                emailText.setEnabled(false);
                urlText.setEnabled(true);
            }
        });
    }

    @Override
    public void initData() {
        // The result can be null; loadData then shows error 1229 and leaves the widgets unchanged.
        siteConfig = this.ctrl.getSiteCfgForm(this.getSelectedSiteId());
        loadData();
    }

    @Override
    public void loadData() {
        if (siteConfig == null) {
            KSPromptDialog.showError(this.getParentShell(), Messages.getErrString("1229"));
            return;
        }
        // Filling is bracketed by setUpdating(false) and setUpdating(true). The synthetic radio
        // selection below also runs while the flag is off.
        this.setUpdating(false);

        setFilterState(KSUtil.isTrue(siteConfig.getCwLwEnable()));
        Map map = KSUtil.setBean2Map(siteConfig);
        String cwLwDis = siteConfig.getCwLwDis();
        String cwLwReq = siteConfig.getCwLwReq();
        // The checkbox rows expect lists, so the stored strings are replaced by lists built from
        // them. KSUtil.getString is applied to the raw value first.
        map.put("cwLwDis", KSUtil.string2ListString(KSUtil.getString(cwLwDis)));
        map.put("cwLwReq", KSUtil.string2ListString(KSUtil.getString(cwLwReq)));
        frameUtil.fillControls(leavePanel, map);

        // A page type equal to 0 selects the default radio; any other value selects the custom
        // one. Firing a Selection event, rather than only setting the selection, makes the onSetup
        // listeners set the enabled state.
        if(NumberUtils.isEqualsInt(siteConfig.getCwLwPageType(), 0)){
            SWTUtil.doSwtEvent(defaultLeaveButton, SWT.Selection);
        }else{
            SWTUtil.doSwtEvent(customLeaveButton, SWT.Selection);
        }

        this.setUpdating(true);
    }

    @Override
    protected void onButtonClick(String actionName) {
        if (Messages.base_default.equals(actionName)) {
            // Defaults arrive through a callback. Only the enable flag, page type, email and URL
            // are copied over; the SMS list and both field lists keep their current values.
            // loadData then redraws the widgets and markChanged flags the edit.
            ctrl.getDefaultSiteCfgForm(this.getSelectedSiteId(), new KsCommCommandImpl(this.getParentShell()) {
                @Override
                public void onSuccess(Object result) {
                    if (siteConfig == null) return;
                    CwSiteCfgForm dSiteCfg = (CwSiteCfgForm)result;
                    siteConfig.setCwLwEnable(dSiteCfg.getCwLwEnable());
                    siteConfig.setCwLwPageType(dSiteCfg.getCwLwPageType());
                    siteConfig.setCwLwEmail(dSiteCfg.getCwLwEmail());
                    siteConfig.setCwLwUrl(dSiteCfg.getCwLwUrl());
                    loadData();
                    markChanged();
                }
            });
        }
    }

    @Override
    protected void onDataChanged() {
        if (siteConfig == null) return;

        // The enable flag is not a bound control; it is read from the "value" data stored on
        // filterLabel.
        siteConfig.setCwLwEnable(KSUtil.isTrue((Boolean) filterLabel.getData("value")));

        Map map = new HashMap();
        // Collects values by binding name. The checkbox rows come back as lists and are joined
        // into strings, the reverse of loadData.
        frameUtil.collectValues(leavePanel, map);
        Object cwLwDisObject = map.get("cwLwDis"); //显示字段列表
        Object cwLwReqObject = map.get("cwLwReq"); //必填字段列表
        if (cwLwDisObject instanceof List) {
            map.put("cwLwDis", KSUtil.list2String((List) cwLwDisObject));
        }
        if (cwLwReqObject instanceof List) {
            map.put("cwLwReq", KSUtil.list2String((List) cwLwReqObject));
        }

        // Writes straight into siteConfig, so the form held by this panel is updated in place.
        SWTUtil.map2Bean(map,siteConfig);
    }

    @Override
    public boolean saveOrUpate() {
        // Only syncs the widgets into siteConfig and returns false; no save call is made here.
        this.onDataChanged();
        return false;
    }

    @Override
    public String getValidationError() {

        if (phoneText != null) {
            String phone = phoneText.getText().trim();
            if (KSUtil.isNotEmpty(phone)) {
                // Lines are split on the system line separator, falling back to "\n" when the
                // property is absent.
                String[] phones = phone.split(System.getProperty("line.separator", "\n"));
                List<String> errorList = new ArrayList<String>();
                if (phones != null && phones.length > 0) {
                    for (String p : phones) {
                        // Strips half-width and full-width spaces before the strict mobile check.
                        // For example, lines "12 3" and "x" are checked as "123" and "x", and
                        // every failing entry is collected.
                        String FStr = p.replaceAll(" |　", ""); //替换半角和全角符号空格。
                        if (!KSValidateUtil.isMobileStrict(FStr)) {
                            errorList.add(FStr);
                        }
                    }
                }
                if (errorList != null && errorList.size() > 0) {
                    // A single message lists every rejected entry, joined by list2String.
                    return KSUtil.getPromptingString(Messages.rk_phoneerror, KSUtil.list2String(errorList));
                }
            }
        }

        //自定义留言URL
        String url = KSUtil.getString(urlText.getText().trim());
        // An empty URL is reported as missing only when the custom radio is selected. Otherwise an
        // empty URL still reaches the isUrl check, and a non-empty URL is format-checked whichever
        // radio is selected.
        if(KSUtil.isEmpty(url) && customLeaveButton.getSelection()){
            return KSValidateDialog.notEmptyMessage(Messages.chat_customleaveti_rul);
        }else if (!KSValidateUtil.isUrl(url)) {
            return KSValidateDialog.invalidFormatMessage(Messages.chat_customleaveti_rul); 
        }

        // Null means the panel passed validation.
        return null;
    }

}
