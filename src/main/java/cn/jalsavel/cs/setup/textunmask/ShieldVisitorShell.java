/*
 * Shows the window for blocking a visitor, either by visitor ID or by an IP pattern, with an
 * expiry time and a reason. The constructor stores the visitor context and then calls initData,
 * which fills the widgets; reload swaps in a new context and refills them. saveOrUpate checks the
 * chosen mode and the expiry, asks buildForm for a CcShieldVisitorForm and hands it to
 * ShieldVisitorCtrl. That controller's callback closes the window on success or shows the error as
 * a tip on formPanel. One shared click listener keeps the ID and IP fields enabled in step with
 * the two radios.
 */
package cn.jalsavel.cs.setup.textunmask;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.controller.ShieldVisitorCtrl;
import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.commoncfg.CcShieldVisitorForm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 屏蔽访客
 */
public class ShieldVisitorShell extends KSFrame2015 {

    /**
     * When selected, this radio sends both saveOrUpate and buildForm down the IP branch; when it
     * is not selected, the other branches are tried, and the final else uses the ID field.
     */
    private Button ipRadio;
    private Button idRadio;
    private Text ipText;
    private Text idText;
    /**
     * Read in two ways: getSelection() for the must-be-future check in saveOrUpate, and getText()
     * parsed with Messages.ok_datetime in buildForm.
     */
    private CDateTime expireTime;
    private Text reasonText;
    private CLabel faqLink;

    /**
     * Taken from the MainCtrl singleton when the window is constructed; every save goes through
     * it.
     */
    private ShieldVisitorCtrl shieldCtrl = MainCtrl.getInstance().getShieldVisitorCtrl();
    private Integer siteId;
    private String visitorIp;
    private String visitorId;
    /**
     * Existing record id passed to the controller; saveOrUpate drops it when the visitor ID in the
     * form differs from visitorId.
     */
    private Long recId;
    /**
     * Passed to saveShieldVisitor unchanged.
     */
    private boolean readOnly;
    /**
     * Chooses the ID field's size value in createBody and becomes the form type for ID blocks;
     * reload does not change it.
     */
    private String channelType;
    private Label idLabel;
    private Label ipLabel;
    private Label hintLabel;

    /**
     * Source of the content for the area, URL, resolution and user-agent branches in saveOrUpate
     * and buildForm.
     */
    private Text areaText;
    private Composite formPanel;

    private Label tipLabel;
    private Composite typeGroup;
    /**
     * Any of these may be null; the channel listener in createBody checks each one for null before
     * reading it or attaching to it.
     */
    private Button areaRadio,urlRadio,dpiRadio,userAgentRadio,otherRadio;
    private Button verifyCheck,spareCheck,excludeCheck;
    private Composite bottomPanel;
    /**
     * Uses shell.getShell() as the parent, so passing any Shell gives the same owner.
     */
    public ShieldVisitorShell(Shell shell,String visitorId,String visitorIp,Integer siteId,Long recId,boolean readOnly,String channelType) {
        super(shell.getShell(), SWT.NONE);

        this.visitorIp = visitorIp;
        this.visitorId = visitorId;
        this.siteId = siteId;
        this.recId = recId;
        this.readOnly = readOnly;
        this.channelType = channelType;
        
        this.maxButtonVisible = false;
        this.resizable = false;
        this.titleCentered = true;//标题居中显示
        // initData runs after initWindow because it dereferences ipRadio, idText, ipText and
        // expireTime, which must already exist.
        initWindow(Messages.visitor_shield);
        initData();

    }

    /**
     * Lays out a three-column body: the left column holds the title and form, the middle is a 1px
     * separator, and the right is a 220px FAQ column. It then adds the default buttons and wires
     * the channel and click listeners.
     */
    @Override
    public void createBody(final Composite shell) {
        /** 1、框架结构 */
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 30;
        bodyCanvas.setLayoutData(data);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));

        Composite bodyPanel = new Composite(shell, SWT.NONE);
        bodyPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        bodyPanel.setLayout(frameUtil.createGridLayout(3));

        Composite leftPanel = new Composite(bodyPanel, SWT.NONE);
        leftPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = frameUtil.createGridLayout(1);
        leftPanel.setLayout(layout);
        leftPanel.setBackground(swtResources.getSkinColor(R.color_grayf8));
        // INHERIT_FORCE makes every child of the left panel paint the gray background, not only
        // those that request it.
        leftPanel.setBackgroundMode(SWT.INHERIT_FORCE);

        /** 2、标题 */
        Composite titlePanel = new Composite(leftPanel, SWT.NONE);
        GridData gd_titlePanel = new GridData(GridData.FILL_HORIZONTAL);
        gd_titlePanel.heightHint = 38;
        titlePanel.setLayoutData(gd_titlePanel);
        titlePanel.setBackgroundImage(swtResources.getImage(R.code_title2));
        titlePanel.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout titleLayout = new GridLayout(3, false);
        titleLayout.marginLeft = 8;
        titleLayout.marginRight = 10;
        titlePanel.setLayout(titleLayout);
        CLabel titleLabel = projectGuiUtil.createCLabel(titlePanel, Messages.base_prompt + "：" + Messages.shield_prompt, R.base_promptGif);
        titleLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
        frameUtil.createDefaultGridLabel(titlePanel);

        /** 3、表单 */
        formPanel = new KsEnableVisiblePanel(leftPanel, SWT.NONE);
        GridLayout formLayout = new GridLayout(1, false);
        formLayout.marginLeft = 15;
        formLayout.marginRight = 15;
        formLayout.marginBottom = 10;
        formLayout.marginTop = 5;

        formPanel.setLayout(formLayout);
        formPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        //按ID屏蔽
        {
            Composite idPanel = new Composite(formPanel, SWT.NONE);
            GridLayout rPanelLayout = new GridLayout(3, false);
            rPanelLayout.marginWidth = 0;
            rPanelLayout.marginHeight = 0;
            idPanel.setLayout(rPanelLayout);
            idPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            idRadio = projectGuiUtil.createButton(formPanel, SWT.RADIO, "按ID屏蔽",null);

            idLabel = projectGuiUtil.createLabel(formPanel, SWT.NONE, Messages.shield_passidtitle);
            idLabel.setForeground(swtResources.getColor(R.color_gray72));

            // Value passed to createText for idText: 33 by default and 50 for douyin, wxkf or
            // qywx; for example, channelType "qywx" gives 50, while null or "web" keeps 33.
            int l = 33;
            if ("douyin".equals(channelType) || "wxkf".equals(channelType) || "qywx".equals(channelType)) {
                l = 50;
            }
            idText = projectGuiUtil.createText(formPanel, SWT.BORDER,l,null);
            idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            idText.setBackground(swtResources.getColor(R.color_white));
            // The placeholder text Messages.visitor_id is treated as empty by saveOrUpate, so an
            // untouched field fails validation.
            SWTUtil.addTipFocusListener(idText, Messages.visitor_id);
            // Filters every insertion into idText: event.text is the text about to be inserted,
            // and setting doit to false drops it.
            idText.addListener(SWT.Verify, new Listener() {
                @Override
                public void handleEvent(org.eclipse.swt.widgets.Event event) {
                    String str = event.text;
                    // Accepted when empty (as for deletions), made only of word characters and
                    // hyphens, or containing "║". For example, typing "ab_1-x" passes, pasting "a
                    // b" is rejected because of the space, and "x y║" passes because of the "║"
                    // check.
                    if (KSUtil.isEmpty(str) || str.matches("(?ism)[\\w_-]+") || str.contains("║")) {
                        event.doit = true;
                    } else {
                        event.doit = false;
                    }

                }
            });
        }

        //按IP屏蔽
        {
            ipRadio = projectGuiUtil.createButton(formPanel, SWT.RADIO, "按IP屏蔽",null);
            GridData iPGD = new GridData(GridData.FILL_HORIZONTAL);
            iPGD.verticalIndent = 10;
            ipRadio.setLayoutData(iPGD);

            ipLabel = projectGuiUtil.createLabel(formPanel, SWT.NONE, Messages.shield_passiptitle);
            ipLabel.setForeground(swtResources.getColor(R.color_gray72));

            ipText = projectGuiUtil.createText(formPanel, SWT.BORDER,20,null);
            ipText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            ipText.setBackground(swtResources.getColor(R.color_white));
            // The placeholder Messages.shield_ipsegment counts as an empty IP in saveOrUpate.
            SWTUtil.addTipFocusListener(ipText, Messages.shield_ipsegment);
        }

        /** 过期时间 */
        {

            Label expireTimeLabel = projectGuiUtil.createLabel(formPanel, SWT.NONE, "设置过期时间：");

            GridData expireTimeLabelData = new GridData(GridData.FILL_HORIZONTAL);
            expireTimeLabelData.verticalIndent = 10;
            expireTimeLabel.setLayoutData(expireTimeLabelData);

            Label expireTipLabel = projectGuiUtil.createLabel(formPanel, SWT.NONE,Messages.shield_seteffect);
            expireTipLabel.setForeground(swtResources.getColor(R.color_gray72));

            expireTime = projectGuiUtil.createTime(formPanel, "");
            // The cast assumes createTime gave the control GridData layout data; with any other
            // kind the cast throws.
            GridData gridData= (GridData)expireTime.getLayoutData();
            gridData.horizontalAlignment=SWT.FILL;
            gridData.grabExcessHorizontalSpace=true;
        }
        /** 黑名单原因 */
        {
            frameUtil.createSpacer(formPanel, 15);

            projectGuiUtil.createLabel(formPanel, SWT.NONE, Messages.shield_reason + "：");

            GridData gridData = new GridData(GridData.FILL_BOTH);

            reasonText = projectGuiUtil.createText(formPanel, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP,200,null);
            reasonText.setLayoutData(gridData);
            // Caps the reason at 200 characters; buildForm trims it before storing it.
            reasonText.setTextLimit(200);
            reasonText.setBackground(swtResources.getColor(R.color_white));
        }
        /** 4、右侧栏位 */
        {

            GridData splitData = new GridData(GridData.FILL_VERTICAL);
            // A 1px-wide, full-height label forms the visual split between the left and right
            // columns.
            splitData.widthHint = 1;

            Label vx = projectGuiUtil.createLabel(bodyPanel);
            vx.setLayoutData(splitData);

            Composite rightPanel = new Composite(bodyPanel, SWT.NONE);
            GridData gridData = new GridData(GridData.FILL_VERTICAL);
            gridData.widthHint = 220;
            rightPanel.setLayoutData(gridData);
            GridLayout rLayout = frameUtil.createGridLayout(1);
            rLayout.marginBottom = 15;
            rightPanel.setLayout(rLayout);
            rightPanel.setBackground(swtResources.getColor(R.color_white));
            rightPanel.setBackgroundMode(SWT.INHERIT_FORCE);
            // createRightPanel creates faqLink, so it must run before addClickListeners below.
            createRightPanel(rightPanel);
        }
        /** 5、默认按钮组合 */
        addDefaultButtons(shell);

        /**
         * 渠道选项至少保留一个选中
         */
        SelectionAdapter listener = new SelectionAdapter() {
            // Keeps at least one channel option on. After any option changes, if none of the five
            // non-null options is selected, the one just clicked is re-selected and a tip is
            // shown. For example, unchecking the only checked option leaves it checked.
            @Override
            public void widgetSelected(SelectionEvent event) {
                Button cur = (Button)event.widget;
                boolean isselect =  false;
                if(areaRadio!=null){
                    isselect= areaRadio.getSelection();
                }
                boolean isurlselect =  false;
                if(urlRadio!=null){
                    isurlselect= urlRadio.getSelection();
                }
                boolean isdpiselect =  false;
                if(dpiRadio!=null){
                    isdpiselect= dpiRadio.getSelection();
                }
                boolean isuserAgentRadio =  false;
                if(userAgentRadio!=null){
                    isuserAgentRadio= userAgentRadio.getSelection();
                }
                boolean isotherRadio =  false;
                if(otherRadio!=null){
                    isotherRadio= otherRadio.getSelection();
                }
                if(!isselect && !isurlselect && !isdpiselect && !isuserAgentRadio && !isotherRadio){
                    cur.setSelection(true);
                    createTip(formPanel, "请至少选择一个渠道");
                }
            }
        };
        // The listener is attached only to the options that exist.
        if(areaRadio!=null){
            areaRadio.addSelectionListener(listener);
        }
        if(urlRadio!=null){
            urlRadio.addSelectionListener(listener);
        }
        if(dpiRadio!=null){
            dpiRadio.addSelectionListener(listener);
        }
        if(userAgentRadio!=null){
            userAgentRadio.addSelectionListener(listener);
        }
        if(otherRadio!=null){
            otherRadio.addSelectionListener(listener);
        }
        // Requires faqLink, ipRadio and idRadio to exist, so it comes last.
        addClickListeners();

    }

    /**
     * Fills the right column: a 150px-high image panel with a shaped heading and the first FAQ
     * item, then a divider image, the second FAQ item and the FAQ link.
     */
    public void createRightPanel(Composite rightPanel) {
        Composite responsePanel = new Composite(rightPanel, SWT.NONE);
        GridData gd_responsePanel = new GridData(GridData.FILL_HORIZONTAL);
        gd_responsePanel.heightHint = 150;
        responsePanel.setLayoutData(gd_responsePanel);
        responsePanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
        responsePanel.setBackgroundMode(SWT.INHERIT_FORCE);
        responsePanel.setLayoutData(gd_responsePanel);
        GridLayout responseLayout = frameUtil.createGridLayout(1);
        responseLayout.marginTop = 15;

        responsePanel.setLayout(responseLayout);
        /** 效果说明 */
        {
            Composite sxsmPanel = new Composite(responsePanel, SWT.NONE);
            GridData rsxsm = new GridData();
            Image sxsmbg = swtResources.getImage(R.industrial_hishu);
            // Sizes the panel to the image bounds so the region cut from the same image lines up
            // with it.
            rsxsm.widthHint = sxsmbg.getBounds().width;
            rsxsm.heightHint = sxsmbg.getBounds().height;
            sxsmPanel.setLayoutData(rsxsm);
            // The panel is clipped to a region built from the background image, and that region is
            // disposed right after setRegion.
            Region region = KSUtil.getRegion(sxsmbg);
            sxsmPanel.setRegion(region);
            region.dispose();
            sxsmPanel.setBackgroundImage(sxsmbg);
            sxsmPanel.setBackgroundMode(SWT.INHERIT_FORCE);

            GridLayout panelLayout = frameUtil.createGridLayout(1);
            panelLayout.marginLeft = 10;
            sxsmPanel.setLayout(panelLayout);

            CLabel sxsm = projectGuiUtil.createCLabel(sxsmPanel, SWT.NONE, Messages.code_rebecochishu);
            sxsm.setFont(swtResources.getBoldFont(FontResources.f11));
            sxsm.setForeground(swtResources.getColor(R.color_white));
            sxsm.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));

            /** 效果描述项 */
            Composite rpanel = new Composite(responsePanel, SWT.NONE);
            GridData gd_rpanel = new GridData(GridData.FILL_HORIZONTAL);
            rpanel.setLayoutData(gd_rpanel);
            GridLayout rpanelLayout = new GridLayout(1, false);
            rpanelLayout.marginTop = 10;
            rpanelLayout.marginLeft = 8;
            rpanelLayout.marginRight = 15;
            rpanelLayout.marginBottom = 5;
            rpanel.setLayout(rpanelLayout);
            createFaqItem(rpanel, Messages.shield_faqtitle1, Messages.shield_faqcontent1);
        }

        Composite sxsmPanel = new Composite(rightPanel, SWT.NONE);
        GridData gd_sxsmPanel = new GridData(GridData.FILL_BOTH);
        sxsmPanel.setLayoutData(gd_sxsmPanel);
        GridLayout sxsmLayout = new GridLayout(1, false);
        sxsmLayout.marginTop = 5;
        sxsmLayout.marginLeft = 8;
        sxsmLayout.marginRight = 15;
        sxsmLayout.marginBottom = 10;
        sxsmPanel.setLayout(sxsmLayout);
        sxsmPanel.setBackground(swtResources.getColor(R.color_white));
        sxsmPanel.setBackgroundMode(SWT.INHERIT_FORCE);

        Label splitIma = projectGuiUtil.createLabel(sxsmPanel);
        splitIma.setImage(swtResources.getImage(R.industrial_splitline));
        splitIma.setLayoutData(new GridData(GridData.CENTER, SWT.TOP, true, false));

        frameUtil.createSpacer(sxsmPanel, 10);
        createFaqItem(sxsmPanel, Messages.shield_faqtitle2, Messages.shield_faqcontent2);

        // Clicking this link is handled in addClickListeners, which opens the FAQ page.
        faqLink = projectGuiUtil.createCLabelLink(sxsmPanel, SWT.RIGHT, Messages.shield_faqcontent2link, R.industrial_click);
        faqLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * 创建说明项
     */
    private void createFaqItem(Composite parent, String text, String sm) {
        CLabel lx = projectGuiUtil.createCLabel(parent, SWT.NONE, text);
        lx.setImage(swtResources.getImage(R.industrial_place));
        lx.setFont(swtResources.getBoldFont(FontResources.f10));
        lx.setForeground(swtResources.getColor(R.color_blue0));
        projectGuiUtil.createStyledText(parent, sm, 23, 1);
    }

    /**
     * Copies the current widget values into a new form and sets the mask style for the branch
     * taken: 0 for IP, 2 for area, 4 for URL, resolution or user agent, and 1 for ID. Expiry,
     * site, trimmed reason and recId are set in every case; the shield rule is left for
     * saveOrUpate to set.
     */
    public CcShieldVisitorForm buildForm() {
        CcShieldVisitorForm form = new CcShieldVisitorForm();
        String url = null;
        PrintInfoUtil.print("生成一个屏蔽访客的对象");
        String labelText = "";
        Integer masterStyle;
        /** 封IP */
        if (ipRadio.getSelection()) {
            masterStyle = 0;
            form.setBeginIp(ipText.getText().trim());
            // visitorIp is copied only when StringUtils.ipStarMatch accepts the typed pattern
            // against it, so a pattern that does not cover the current visitor leaves the form's
            // visitor IP unset.
            if (StringUtils.ipStarMatch(form.getBeginIp(), visitorIp)) form.setVisitorIp(visitorIp);
            form.setType("online");
        }else if(CcConstant.SHIELDTYPE.area.label().equals(labelText)){
            masterStyle = 2;
            form.setVisitorArea(areaText.getText().trim());
            Map<String, Object> elementMap = new HashMap<>();
            frameUtil.collectValues(typeGroup,elementMap);
            // Joins the keys of typeGroup values that convert to true with commas; for example,
            // keys a and c true and b false give "a,c", in HashMap iteration order.
            StringBuffer value = new StringBuffer();
            for (Map.Entry<String,Object> map:elementMap.entrySet()){
                if (NumberUtils.object2boolean(map.getValue())){
                    String key = map.getKey();
                    if (value.length()>0){
                        value.append(",");
                    }
                    value.append(key);
                }
            }
            form.setType(value.toString());
        }else if(CcConstant.SHIELDTYPE.url.label().equals(labelText)
                || CcConstant.SHIELDTYPE.dpi.label().equals(labelText)
                || CcConstant.SHIELDTYPE.userAgent.label().equals(labelText)){
            masterStyle = 4;
            form.setType("online");
        }else{
            masterStyle = 1;
            // In the ID branch the form type is channelType, while the IP and rule branches use
            // "online".
            form.setVisitorId(idText.getText().trim());
            form.setType(channelType);
        }
        // Parses the displayed date text with the Messages.ok_datetime pattern, not
        // getSelection(), so the stored value follows the text format's precision.
        form.setExpireTime(KSUtil.stringDateAndTimeToDate(expireTime.getText().trim(), Messages.ok_datetime));
        form.setMaskStyle(masterStyle);
        form.setSiteId(siteId);
        form.setShieldReason(reasonText.getText().trim());
        form.setRecId(recId);
        return form;
    }

    /**
     * 添加点击事件
     */
    public void addClickListeners() {
        MouseClickListener listener = new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent event) {
                Widget widget = event.widget;
                if (widget == faqLink) {// FAQ
                    // Opens the core browser at the cfgmgr/screen path built from the KSTabButton
                    // enum names.
                    MainCtrl.getInstance().openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.cfgmgr.name() + "/" + JobConstant.KSTabButton.screen.name());
                }else if(widget == ipRadio) {
                    // The radio clicks mirror initData: the chosen mode's field is enabled and the
                    // other is disabled.
                    idText.setEnabled(false);
                    ipText.setEnabled(true);
                }
                else if(widget == idRadio) {
                    idText.setEnabled(true);
                    ipText.setEnabled(false);
                }
            }
        };
        faqLink.addMouseListener(listener);
        ipRadio.addMouseListener(listener);
        idRadio.addMouseListener(listener);
    }

    @Override
    public boolean saveOrUpate() {
        try {
            boolean isforce = false;
            boolean verify = false;
            String shieldRule = null;
            String labelText = "";
            if (ipRadio.getSelection()) {
                String ip = KSUtil.getString(ipText.getText().trim());
                // Either an empty value or the untouched placeholder text fails as empty; the
                // format check runs only after that.
                if (KSUtil.isEmpty(ip) || Messages.shield_ipsegment.equals(ip)) {
                    createTip(formPanel, KSValidateDialog.getEmptyMessage(Messages.shield_passip));
                    return false;
                }
                if(KSValidateUtil.isInvalidIp(ip)) {
                    createTip(formPanel, KSValidateDialog.invalidFormatMessage(Messages.shield_passip));
                    return false;
                }
            }else if(CcConstant.SHIELDTYPE.area.label().equals(labelText)){
                String content = areaText.getText().trim();
                if (KSUtil.isEmpty(content)){
                    createTip(formPanel,KSValidateDialog.getEmptyMessage(Messages.shield_area));
                    return false;
                }
                // Area entries are separated by "|", and more than 20 are rejected; for example,
                // "a|b|c" has 3 entries and passes.
                String[] areaArr = content.split("\\|");
                if (areaArr == null || areaArr.length>20){
                    createTip(formPanel,KSValidateDialog.customMessage(Messages.shield_area, Messages.base_numsmall,20));
                    return false;
                }

            }else if(CcConstant.SHIELDTYPE.url.label().equals(labelText)){
                String content = areaText.getText().trim();
                if (KSUtil.isEmpty(content)){
                    createTip(formPanel,KSValidateDialog.getEmptyMessage(labelText));
                    return false;
                }
                // Builds {"sourceUrl":{"content":…,"like":…,"verify":…}}; "like" is the inverse of
                // excludeCheck, so checking exclude gives like=false.
                Map<String,Object> result =  new HashMap<String, Object>();
                result.put("content",content);
                result.put("like",!excludeCheck.getSelection());
                result.put("verify",verifyCheck.getSelection());

                Map<String,Object> finalResult = new HashMap<>();
                finalResult.put("sourceUrl",result);
                shieldRule = JSONObject.fromObject(finalResult).toString();
            }else if(CcConstant.SHIELDTYPE.dpi.label().equals(labelText) || CcConstant.SHIELDTYPE.userAgent.label().equals(labelText)){
                String content = areaText.getText().trim();
                if (KSUtil.isEmpty(content)){
                    createTip(formPanel,KSValidateDialog.getEmptyMessage(labelText));
                    return false;
                }
                Map<String,Object> result =  new HashMap<String, Object>();
                result.put("content",content);
                Map<String,Object> finalResult = new HashMap<>();
                // The same content wrapper is keyed "resolution" for dpi and "userAgent"
                // otherwise.
                finalResult.put(CcConstant.SHIELDTYPE.dpi.label().equals(labelText) ?"resolution":"userAgent",result);
                shieldRule = JSONObject.fromObject(finalResult).toString();
            }else {
                String relationId = KSUtil.getString(idText.getText().trim());
                // As with IP, the placeholder text Messages.visitor_id counts as empty.
                if (KSUtil.isEmpty(relationId) || Messages.visitor_id.equals(relationId)) {
                    createTip(formPanel, KSValidateDialog.getEmptyMessage(Messages.shield_passid));
                    return false;
                }
            }

            /** 校验过期时间 */
            {
                Date effectTime = expireTime.getSelection();
                long testTime = System.currentTimeMillis();
                // The expiry must be strictly later than now: now − expiry ≥ 0 rejects it, so an
                // expiry equal to the current millisecond also fails.
                if (testTime - effectTime.getTime() >= 0) {
                    KSValidateDialog.showMessage(this.getShell(), KSValidateDialog.formattedMessage(Messages.base_expiretime, Messages.err_base_expire));
                    return false;
                }
            }
            CcShieldVisitorForm shieldVisitorForm = buildForm();
            Long _recId = recId;
            // Example: opened for visitor "v1" with the ID field changed to "v2",
            // "v1".equals("v2") is false, so _recId becomes null. A null visitorId always keeps
            // recId.
            if (visitorId != null && !visitorId.equals(shieldVisitorForm.getVisitorId())) {// 访客ID变更时不沿用原记录
                _recId = null;
            }
            // Set after buildForm because buildForm does not set it; it stays null for the IP and
            // ID modes.
            shieldVisitorForm.setShieldRule(shieldRule);
            shieldCtrl.saveShieldVisitor(shieldVisitorForm, readOnly, _recId, isforce,verify,new KsCommCommand() {
                @Override
                public void doCallback(Object object) {
                    close();
                }

                @Override
                public void doException(Throwable t) {
                    // The error code is shown on formPanel and the window stays open for
                    // correction.
                    createTip(formPanel, ErrorUtil.getExceptionCode(t));
                }
            });
        } catch (Exception ex) {
            // Synchronous failures are logged and shown as a tip, and the method returns false.
            PrintInfoUtil.print("屏蔽访客出错", ex);
            createTip(formPanel, ErrorUtil.getExceptionCode(ex));
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        if (ipRadio.getSelection()) {
            idText.setEnabled(false);
            ipText.setEnabled(true);
        }else {
            idText.setEnabled(true);
            ipText.setEnabled(false);
        }
        String ip = KSUtil.getString(visitorIp);
        ipText.setText(ip);
        ipText.setForeground(swtResources.getColor(R.color_black));
        // The IP and ID values are also stored under KS.VALUE and painted black, next to the tip
        // focus listeners added in createBody.
        ipText.setData(KS.VALUE, ip);
        String id = KSUtil.getString(visitorId);
        idText.setText(id);
        idText.setForeground(swtResources.getColor(R.color_black));
        idText.setData(KS.VALUE, id);

        Date effectTime = KSUtil.stringDateAndTimeToDate(KSUtil.getDateAndTime(1));
        expireTime.setSelection(effectTime);
    }

    /**
     * Refreshes the same window for another visitor without rebuilding widgets; channelType keeps
     * its constructor value, so the ID size and ID-mode form type stay as first set.
     */
    public void reload(String visitorId, String visitorIp, Integer siteId, Long recId, boolean readOnly) {
        this.visitorIp = visitorIp;
        this.visitorId = visitorId;
        this.siteId = siteId;
        this.recId = recId;
        this.readOnly = readOnly;
        initData();
    }
}
