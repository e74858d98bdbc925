/*
 * Builds the code parameter dialog. The left panel has name-strategy radio buttons, a combo for
 * the response choice, a toggle for showing the window above Flash, and a probe script field; the
 * right panel shows tips. fillContent creates all the widgets and ends with initView, which sets
 * the navigation from the selected code item's config and calls initData to copy that config into
 * the widgets. saveOrUpate does the reverse: it fills a new Gc2BasicCfgForm from the widgets,
 * sends it through updateCodeParameter and closes the dialog when the result arrives. The widget
 * fields are shared by initData and saveOrUpate, so both depend on fillContent having created them
 * first.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeParameter extends GenerateCodePopup implements SetData {

    /**
     * Holds three radio buttons, each tagged with KS.NAME "nameStrategy" and KS.VALUE 0, 1 or 2.
     * initData and saveOrUpate pass this composite to frameUtil to set and read the choice under
     * that key.
     */
    private Composite nameStrategyGroup;

    private Text probeText;

    /**
     * Its selection index is saved as respNoCs. It has two items, or three when the extra option
     * is offered.
     */
    private Combo respNoCombo;

    /**
     * Keeps its on/off state as a Boolean under the data key "value", and the image shows that
     * state: hiccup_filter for true and hiccup_gray for false.
     */
    private Label aboveFlashLabel;

    public GenerateCodeParameter(Shell shell) {
        super(shell);
    }

    @Override
    public void initShellLayout(Shell shell) {
        shell.setSize(760, 600);
        shell.setText(Messages.code_parameterset);
    }

    @Override
    public void fillContent(Composite parent) {

        setCompactTitle(Messages.code_parameterset);
        languageSelectable = false;

        createTitleBar(parent);

        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Three columns: the left panel, a divider label 1 pixel wide, and the right panel.
        content.setLayout(frameUtil.createGridLayout(3));

        Composite leftPanel = new Composite(content, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_VERTICAL);
        gridData.widthHint = 520;
        leftPanel.setLayoutData(gridData);
        leftPanel.setBackground(swtResources.getColor(R.color_blueef));
        leftPanel.setBackgroundMode(SWT.INHERIT_FORCE);

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginLeft = 25;
        leftPanel.setLayout(gridLayout);

        createTitledSection(leftPanel, Messages.code_vnameway);
        nameStrategyGroup = new Composite(leftPanel, SWT.NONE);
        nameStrategyGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns, so each radio button sits beside its prompt text.
        GridLayout nameStrategyGroupLayout = new GridLayout(2, false);
        nameStrategyGroupLayout.marginLeft = 23;
        nameStrategyGroup.setLayout(nameStrategyGroupLayout);
        Button button1 = projectGuiUtil.createButton(nameStrategyGroup, SWT.RADIO, Messages.code_site, null);
        projectGuiUtil.createStyledText(nameStrategyGroup, Messages.code_siteprompt);
        button1.setData(KS.NAME, "nameStrategy");
        button1.setData(KS.VALUE, 0);

        Button button2 = projectGuiUtil.createButton(nameStrategyGroup, SWT.RADIO, Messages.code_style, null);
        projectGuiUtil.createStyledText(nameStrategyGroup, Messages.code_styleprompt);
        button2.setData(KS.NAME, "nameStrategy");
        button2.setData(KS.VALUE, 1);

        Button button3 = projectGuiUtil.createButton(nameStrategyGroup, SWT.RADIO, Messages.code_sitestyle, null);
        projectGuiUtil.createStyledText(nameStrategyGroup, Messages.code_sitestyleprompt);
        button3.setData(KS.NAME, "nameStrategy");
        button3.setData(KS.VALUE, 2);

        createTitledSection(leftPanel, Messages.code_reclosureset);
        createReclosureSection(leftPanel);

        createTitledSection(leftPanel, Messages.code_revisefalsh);
        createRevisionSection(leftPanel);

        createTitledSection(leftPanel, Messages.code_fuzzyprobe);
        createScriptSection(leftPanel);

        GridData leftData = new GridData(GridData.FILL_VERTICAL);
        leftData.widthHint = 1;
        projectGuiUtil.createLabel(content).setLayoutData(leftData);

        Composite rightPanel = new Composite(content, SWT.NONE);
        GridData rightDta = new GridData(GridData.FILL_VERTICAL);
        rightDta.widthHint = 240;
        rightPanel.setLayoutData(rightDta);
        rightPanel.setLayout(frameUtil.createGridLayout(1));
        rightPanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
        rightPanel.setBackgroundMode(SWT.INHERIT_FORCE);

        createTipPanel(rightPanel);

        // Must run last, because initData writes into every widget created above.
        initView();
    }

    private void createTipPanel(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridData gdComposite = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayoutData(gdComposite);
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        composite.setLayoutData(gdComposite);
        GridLayout gridLayout = frameUtil.createGridLayout(1);
        gridLayout.marginTop = 15;
        composite.setLayout(gridLayout);

        Composite innerPanel = new Composite(composite, SWT.NONE);
        GridData gridData2 = new GridData();
        Image image = swtResources.getImage(R.industrial_hishu);
        // The inner panel takes the image's exact size and is clipped to a region derived from the
        // image, so only the image's shape shows.
        gridData2.widthHint = image.getBounds().width;
        gridData2.heightHint = image.getBounds().height;
        innerPanel.setLayoutData(gridData2);
        Region region = KSUtil.getRegion(image);
        innerPanel.setRegion(region);
        region.dispose();
        innerPanel.setBackgroundImage(image);
        innerPanel.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gridLayout2 = frameUtil.createGridLayout(1);
        gridLayout2.marginLeft = 10;
        innerPanel.setLayout(gridLayout2);

        CLabel cLabel = projectGuiUtil.createCLabel(innerPanel, SWT.NONE, Messages.code_rebecochishu);
        cLabel.setFont(swtResources.getBoldFont(FontResources.f11));
        cLabel.setForeground(swtResources.getColor(R.color_white));
        GridData pd = new GridData(SWT.FILL, GridData.CENTER, false, true);
        cLabel.setLayoutData(pd);

        // 侧面提示
        createTipItem(parent, Messages.code_rebecochishu1);
        // The tip items are added to the right panel itself, not to the inner header panel, so
        // they stack below the header.
        createTipItem(parent, Messages.code_rebecochishu2);
        createTipItem(parent, Messages.code_rebecochishu3);
    }

    // 创建底部模糊探针区域
    private void createScriptSection(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = frameUtil.createGridLayout(1);
        layout.marginLeft = 23;
        layout.marginBottom = 10;// 设定底部空格
        layout.marginRight = 30;
        layout.verticalSpacing = 5;
        composite.setLayout(layout);

        projectGuiUtil.createLabel(composite, SWT.NONE, Messages.code_inputscript);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        probeText = projectGuiUtil.createText(composite, SWT.V_SCROLL | SWT.WRAP | SWT.BORDER, 1000, null);
        probeText.setLayoutData(gridData);
        probeText.setBackground(swtResources.getColor(R.color_white));
    }

    private void createTipItem(Composite parent, String title) {
        final String curTitle = title;

        Composite itemHiccup = new Composite(parent, SWT.NONE);
        GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
        itemHiccup.setLayoutData(gridData1);
        GridLayout layout = frameUtil.createGridLayout(1);
        layout.marginTop = 10;
        layout.marginLeft = 8;
        layout.marginRight = 20;
        layout.marginBottom = 5;
        itemHiccup.setLayout(layout);
        itemHiccup.setBackgroundMode(SWT.INHERIT_FORCE);
        // Splits on the full-width colon "：". For example, "A：B" shows "A" as the bold heading and
        // "B" as the text. Without a colon, both the heading and the text show the whole string.
        String[] tips = curTitle.split("：");
        String thisTitle = "";
        String thisContent;
        if (tips.length > 1) {
            thisContent = tips[1];
        } else {
            thisContent = tips[0];
        }

        CLabel cLabelPlace = projectGuiUtil.createCLabel(itemHiccup, SWT.NONE, tips[0]);
        cLabelPlace.setImage(swtResources.getImage(R.industrial_place));
        cLabelPlace.setFont(swtResources.getBoldFont(FontResources.f10));
        cLabelPlace.setForeground(swtResources.getColor(R.color_blue0));

        StyledText message = projectGuiUtil.createStyledText(itemHiccup, thisContent, 23, 1);
    }

    private void createTitledSection(Composite parent, String title) {
        Composite separator = new Composite(parent, SWT.NONE);
        GridLayout gridLayout1 = frameUtil.createGridLayout(2);
        gridLayout1.marginTop = 5;
        separator.setLayout(gridLayout1);
        separator.setLayoutData(new GridData(SWT.FILL));
        createSectionHeader(separator, title);
    }

    private void createReclosureSection(Composite parent) {
        Composite reclosureSectionComposite = new Composite(parent, SWT.NONE);
        reclosureSectionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = frameUtil.createGridLayout(2);
        layout.marginLeft = 23;
        reclosureSectionComposite.setLayout(layout);

        projectGuiUtil.createLabel(reclosureSectionComposite, SWT.NONE, Messages.code_reclosuresettitle);
        respNoCombo = projectGuiUtil.createCombo(reclosureSectionComposite);
        LocalMemoryService lService = LocalSourceCtrl.getInstance().getMemoryService();
        // The third option is offered only when isVisitorBlocked returns true for AF_WISDOMROBOT
        // or for AF_OC_AUTOTG.
        boolean hasLiberty = lService.isVisitorBlocked(IncrementServices.AF_WISDOMROBOT.name()) || lService.isVisitorBlocked(IncrementServices.AF_OC_AUTOTG.name());
        String[] items = null;
        if (hasLiberty) {
            items = new String[] { Messages.base_desc_messageonline, Messages.base_desc_freecall, Messages.base_desc_liberty };
        } else {
            items = new String[] { Messages.base_desc_messageonline, Messages.base_desc_freecall };
        }
        for (int i = 0; i < items.length; i++) {
            PrintInfoUtil.print("item[" + i + "]:" + items[i]);
            respNoCombo.add(items[i]);
            // Each item is also stored as data under its index as a string: "0", "1" and "2".
            respNoCombo.setData(i + "", items[i]);
        }
        // A default selection that initData replaces with the saved value.
        respNoCombo.select(0);
    }

    // 创建修复闪烁标题行
    private void createRevisionSection(Composite parent) {
        Composite revisionTitleComposite = new Composite(parent, SWT.NONE);
        revisionTitleComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout gridLayout = frameUtil.createGridLayout(1);
        gridLayout.marginTop = 5;
        gridLayout.marginLeft = 23;
        revisionTitleComposite.setLayout(gridLayout);

        projectGuiUtil.createLabel(revisionTitleComposite, SWT.NONE, Messages.code_revisefalshmethod);

        // 创建闪烁方法详细内容
        Composite contentComposite1 = new Composite(parent, SWT.NONE);
        GridLayout gridLayout2 = frameUtil.createGridLayout(3);
        gridLayout2.marginTop = 5;
        gridLayout2.marginLeft = 23;
        contentComposite1.setLayout(gridLayout2);
        createTitleLabel(contentComposite1, Messages.code_methodone, false);
        projectGuiUtil.createLabel(contentComposite1, SWT.NONE, Messages.code_methodonetitle).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));

        aboveFlashLabel = projectGuiUtil.createLabel(contentComposite1, SWT.RIGHT, "");
        GridData contentData1 = new GridData(SWT.FILL, GridData.CENTER, false, true);
        contentData1.horizontalAlignment = SWT.RIGHT;
        aboveFlashLabel.setLayoutData(contentData1);
        // Starts as true with the matching image until initData applies the saved setting.
        aboveFlashLabel.setData("value", true);
        aboveFlashLabel.setImage(swtResources.getImage(R.hiccup_filter));
        this.makeFilterToggle(aboveFlashLabel);

        Composite contentComposite2 = new Composite(parent, SWT.NONE);
        GridLayout gridLayout3 = frameUtil.createGridLayout(2);
        gridLayout3.marginTop = 5;
        gridLayout3.marginLeft = 23;
        contentComposite2.setLayout(gridLayout3);
        // 第二组显示内容
        createTitleLabel(contentComposite2, Messages.code_methotwo, true);

        StyledText message3 = projectGuiUtil.createStyledText(contentComposite2, Messages.code_methotwotitle, 3, 1);
        message3.setForeground(swtResources.getColor(R.color_black));
        message3.setEnabled(true);
        // The cast relies on createStyledText having given the text GridData layout data; the
        // width hint of 400 sets how wide the text lays out.
        GridData msgGridData = (GridData) message3.getLayoutData();
        msgGridData.widthHint = 400;
    }

    private void createTitleLabel(Composite parent, String text, boolean toBottom) {
        // Appends a full-width colon, the same separator that createTipItem splits on.
        Label label = projectGuiUtil.createRightLabel(parent, text + "：");
        label.setForeground(swtResources.getColor(R.color_green00));
        label.setFont(swtResources.getBoldFont(FontResources.f9));
        // When toBottom is true, the label aligns to the top of its row, so it lines up with the
        // first line of the multi-line text beside it.
        if (toBottom) {
            GridData data = (GridData) label.getLayoutData();
            data.grabExcessVerticalSpace = true;
            data.verticalAlignment = SWT.TOP;
            data.grabExcessHorizontalSpace = false;
            label.setLayoutData(data);
        }
    }

    @Override
    public boolean saveOrUpate() {
        Gc2BasicCfgForm basicCfgForm = new Gc2BasicCfgForm();
        basicCfgForm.setShowWinAboveFlash(KSUtil.isTrue((Boolean) aboveFlashLabel.getData("value")));
        // Stores the combo index directly, so the saved value always matches the item order built
        // in createReclosureSection.
        basicCfgForm.setRespNoCs(respNoCombo.getSelectionIndex());
        // Trims the text and collapses each run of CR and LF characters into a single "\n". For
        // example, "a\r\n\r\nb" becomes "a\nb".
        basicCfgForm.setProbe(probeText.getText().trim().replaceAll("[\n\r]+", "\n"));
        Map<String, Object> valueMap = new HashMap<String, Object>();
        frameUtil.collectValues(nameStrategyGroup, valueMap);
        basicCfgForm.setNameStrategy(KSUtil.getInteger(valueMap.get("nameStrategy")));
        // The dialog closes only in the result callback, while true is returned at once.
        getCodeCtrl().updateCodeParameter(basicCfgForm, this, new KsCommCommandImpl(this) {
            @Override
            public void onResult(Object obj) {
                GenerateCodeParameter.this.close();
            }
        });
        return true;
    }

    public void initView() {
        Composite shellObj = getCodeShell().getSelectedCodeItem();
        if (shellObj != null) {
            Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm) shellObj.getData("value");
            if (basicCfgForm != null) {
                // The navigation shows the code name followed by this dialog's title.
                updateNavigation(new String[] { basicCfgForm.getCodeName(), Messages.code_parameterset });
            }
        }
        initData();
    }

    @Override
    public void initData() {
        try {
            Composite shellObj = getCodeShell().getSelectedCodeItem();
            // Shows an error when no code item is selected. A selected item without a config
            // returns silently and leaves the default widget values.
            if (shellObj == null) {
                KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
                return;
            }
            Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm) shellObj.getData("value");
            if (basicCfgForm == null) {
                return;
            }
            boolean aboveFlash = KSUtil.isTrue(basicCfgForm.getShowWinAboveFlash()); // 是否显示在flash上。
            aboveFlashLabel.setData("value", aboveFlash);
            aboveFlashLabel.setImage(swtResources.getImage(aboveFlash ? R.hiccup_filter : R.hiccup_gray));
            PrintInfoUtil.print("aboveFlash:" + aboveFlash);
            Integer respCs = basicCfgForm.getRespNoCs();
            // An index outside the combo falls back to 0. For example, a saved 2 with only two
            // items (highest index 1) selects item 0; this happens when the third option is not
            // offered.
            if (respCs == null || respCs < 0 || respCs > respNoCombo.getItemCount() - 1) {
                respCs = 0;
            }
            respNoCombo.select(respCs);
            probeText.setText(KSUtil.getString(basicCfgForm.getProbe()));
            Map<String, Object> temMap = new HashMap<String, Object>();
            temMap.put("nameStrategy", basicCfgForm.getNameStrategy());
            frameUtil.fillValues(nameStrategyGroup, temMap);
        } catch (Exception e) {
            PrintInfoUtil.print(e);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public String getValidationError() {
        return null;
    }
}
