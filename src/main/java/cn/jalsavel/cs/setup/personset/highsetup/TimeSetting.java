/*
 * Renders the "time settings" page as five rows, each with an enable checkbox, a numeric text box,
 * a unit label and a description. setChildNames gives the checkbox and text box of each row paired
 * keys such as "a_ad_e"/"a_ad_v", matching getSettingKeys. Values are loaded through personSetCtrl
 * in initData, restored from defaults by the arrow button, and saved in saveOrUpate. Saving also
 * resets dialogs and restarts the socket idle monitor.
 */
package cn.jalsavel.cs.setup.personset.highsetup;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 个人设置--高级设置-左边导航栏--》时间设置
 *
 */
public class TimeSetting extends SetDataBaseImpl {

    /**
     * Content area of a scroll composite; every option row is a child of it, and fill, collect and
     * restore all work on it.
     */
    private Composite contentPanel;

    // 创建按钮
    private KSArrowBtn arrowButton;

    /**
     * 构造函数
     *
     * @param parent
     */
    public TimeSetting(Composite parent) {
        super(parent);
    }

    /**
     * 组装标题界面
     */
    @Override
    public void buildContent() {
        this.title = Messages.bar_timesetting;
    }

    /**
     * 组装内容界面
     *
     * @param composite
     */
    @Override
    public void buildFields(Composite composite) {
        LocalMemoryService memoryService = LocalSourceCtrl.getInstance().getMemoryService();
        KSScrollComposite comp = new KSScrollComposite(composite);
        contentPanel = comp.getContent();

        GridLayout layout = frameUtil.newGridLayout(1);
        layout.marginTop = 0;
        contentPanel.setLayout(layout);

        Composite autoDelOption = createTimeOption(Messages.bar_autodel_enable, Messages.base_minute, Messages.bar_autodetitle);
        setChildNames(autoDelOption, "a_ad_e", "a_ad_v");

        String settingWaitTitle = Messages.bar_setwaittitle;
        String settingWaitEnable = Messages.bar_loginst_enable;
        String autousiLeaveTitle = Messages.bar_loginsttitle;
        // When AF_OC_JBZDFP is reported as blocked but AF_OC_AUTODISTRIBUTE is not, the "2"
        // message variants are used. They change the description of the "a_sw" row and both the
        // label and description of the "a_lsw" row.
        boolean flag = memoryService.isVisitorBlocked(IncrementServices.AF_OC_JBZDFP.name()) && !memoryService.isVisitorBlocked(IncrementServices.AF_OC_AUTODISTRIBUTE.name());
        if (flag) {
            settingWaitTitle = Messages.bar_setwaittitle2;
            settingWaitEnable = Messages.bar_loginst_enable2;
            autousiLeaveTitle = Messages.bar_loginsttitle2;
        }
        Composite sw = createTimeOption(Messages.bar_setwait_enable, Messages.base_second, settingWaitTitle);
        setChildNames(sw, "a_sw_e", "a_sw_v");

        Composite iot = createTimeOption(Messages.bar_etleave_enable, Messages.base_second, Messages.bar_etleavetitle);
        setChildNames(iot, "a_iot_e", "a_iot_v");

        Composite lsl = createTimeOption(Messages.bar_atusleave_enable, Messages.base_minute, Messages.bar_atusleavetitle);
        setChildNames(lsl, "a_lsl_e", "a_lsl_v");

        Composite lsw = createTimeOption(settingWaitEnable, Messages.base_minute, autousiLeaveTitle);
        setChildNames(lsw, "a_lsw_e", "a_lsw_v");

        // 创建按钮
        arrowButton = createArrowButton(contentPanel, Messages.base_default);

        // 绑定恢复默认事件
        addArrowListener();

        // 数据改变监听
        bindModifyListener(contentPanel);
    }

    private void addArrowListener() {
        // 绑定恢复默认事件
        MouseClickListener arrowListener = new MouseClickListener() {

            @Override
            public void mouseClick(MouseEvent e) {
                // Unlike the main settings page, restoring defaults here only refills the
                // controls; nothing is saved until saveOrUpate.
                if (e.getSource() == arrowButton) {
                    Map<String, Object> dataMap = (Map) personSetCtrl.getDefaultConfigs(getSettingKeys());
                    ResourceUiInterface.frameUtil.fillValues(contentPanel, dataMap);
                }
            }
        };
        arrowButton.addMouseListener(arrowListener);
    }

    /**
     * 创建选项UI
     *
     * @param buttonText  选项按钮左边的名称
     * @param unit        时间单位
     * @param descTipText 描述
     */
    private Composite createTimeOption(String buttonText, String unit, String descTipText) {
        // Three-column row of checkbox, text box and unit label. The description text is created
        // last in the same composite, spanning 3 columns with a 400 px width hint, so it wraps
        // under the row.
        Composite comp = new Composite(contentPanel, SWT.NONE);
        GridLayout gridLayout = frameUtil.newGridLayout(3);
        // 上边距
        gridLayout.marginTop = 15;
        // 底边距
        gridLayout.marginBottom = 7;
        // 左边距
        gridLayout.marginLeft = 20;
        comp.setLayout(gridLayout);


        Button checkButton = projectGuiUtil.createButton(comp, SWT.CHECK, buttonText, null);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        checkButton.getSelection();
        checkButton.setLayoutData(gridData);
        Text textBox = projectGuiUtil.createText(comp, SWT.BORDER, 5, null);
        GridData wordsTextData = new GridData();
        wordsTextData.heightHint = 12;
        wordsTextData.widthHint = 28;
        textBox.setBackground(swtResources.getColor(R.color_white));
        textBox.setLayoutData(wordsTextData);
        // Input is capped at three characters, so the largest value a user can type is 999 in the
        // row's unit (minutes or seconds).
        textBox.setTextLimit(3);
        projectGuiUtil.createLabel(comp, SWT.NONE, unit);

        GridData layoutData = (GridData) projectGuiUtil.createStyledText(comp, SWT.NONE, descTipText, 15, 2, 3, R.color_gray8)
                .getLayoutData();
        layoutData.verticalIndent = 2;
        layoutData.widthHint = 400;
        return comp;
    }

    /**
     * Tags by control type: Buttons get the enable key and Text boxes get the value key. Any other
     * child, such as the unit label or description, is left untagged and is therefore skipped by
     * collectValues.
     */
    private void setChildNames(Composite comp, String buttonName, String textName) {
        Control[] buttons = comp.getChildren();
        for (Control button : buttons) {
            if (button instanceof Button) {
                button.setData("name", buttonName);
            } else if (button instanceof Text) {
                button.setData("name", textName);
            }
        }
    }


    /**
     * 保存
     */
    @Override
    public boolean saveOrUpate() {
        Map<String, Object> dataMap = new HashMap<>();
        frameUtil.collectValues(contentPanel, dataMap);
        personSetCtrl.saveConfigValues(contentPanel.getShell(), dataMap);
        // After saving, dialogs are reset and the idle monitor is restarted, presumably so the new
        // timeouts take effect without a restart. Success is always reported.
        personSetCtrl.resetDialogs();
        SocketCtrl ctrl = SocketCtrl.getInstance();
        ctrl.startIdleMonitor();
        return true;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Filtering is turned off while stored values fill contentPanel and is turned back on
        // afterwards.
        updateDialogFilter(false);
        Map<String, Object> data = personSetCtrl.getConfigValues(getSettingKeys());
        frameUtil.fillValues(contentPanel, data);
        updateDialogFilter(true);
    }

    /**
     * Enable and value keys in row order, from auto delete through to the last wait row; each "_e"
     * key pairs with the "_v" key of the same row.
     */
    private String[] getSettingKeys() {
        return new String[]{
                "a_ad_e", //自动删除
                "a_ad_v", //自动删除时间
                "a_sw_e", //设置未接时间开关
                "a_sw_v", //设置未接时间
                "a_iot_e",
                "a_iot_v",
                "a_lsl_e",
                "a_lsl_v",
                "a_lsw_e",
                "a_lsw_v"
        };
    }

}
