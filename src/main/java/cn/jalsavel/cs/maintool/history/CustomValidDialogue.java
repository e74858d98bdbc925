/*
 * Shows a dialog of six numeric fields, two for each dialogue quality level (normal, good and
 * better), for editing a CcDialogQualitySetForm. createContent builds a header row and, through
 * createCountRow, one labelled pair of fields per level. setForm copies the form's counts into the
 * fields, and getForm reads them back into the stored form. Both may only be called after
 * createContent, since that is where the fields are created.
 */
package cn.jalsavel.cs.maintool.history;

import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcDialogQualitySetForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomValidDialogue extends LeaveWordDialog {

    /**
     * The object getForm writes into and returns; setForm does not replace it.
     */
    private CcDialogQualitySetForm form;
    private Text normalCsText;// 访客接待对话数--有效对话--普通对话--客服
    private Text normalCusText;// 访客接待对话数--有效对话--普通对话--访客
    private Text goodCsText;// 访客接待对话数--有效对话--优质对话--客服
    private Text goodCusText;// 访客接待对话数--有效对话--优质对话--访客
    private Text betterCsText;// 访客接待对话数--有效对话--高质量对话--客服
    private Text betterCusText;// 访客接待对话数--有效对话--高质量对话--访客
    private VisitorHistoryRecordCtrl ctrl;

    public CustomValidDialogue(Shell parentShell, VisitorHistoryRecordCtrl ctrl, CcDialogQualitySetForm form) {
        super(parentShell);
        this.ctrl = ctrl;
        this.form = form;
    }

    @Override
    public void initShellLayout(Shell shell) {
        shell.setText(Messages.dialog_customdiaquality);
    }

    @Override
    public void createContent(Composite parent) {
        setCompactTitle(Messages.dialog_customdiaquality);

        // Asks for a content area 460 pixels wide.
        GridData data = new GridData(GridData.FILL_VERTICAL);
        data.widthHint = 460;
        parent.setLayoutData(data);

        // 标题栏
        Composite titleArea = new Composite(parent, SWT.NONE);
        GridLayout layout = frameUtil.createGridLayout(2);
        layout.marginWidth = 20;
        layout.marginTop = 5;
        titleArea.setLayout(layout);
        titleArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label promptIcon = projectGuiUtil.createLabel(titleArea, R.base_promptGif);
        promptIcon.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));

        StyledText text = projectGuiUtil.createStyledText(titleArea, 3, 1);
        text.setText(Messages.base_prompt + "：" + Messages.visitor_setdialogue_tip);
        GridData layoutData = (GridData) text.getLayoutData();
        layoutData.verticalIndent = 3;
        projectGuiUtil.createHSeparator(parent, 1);

        // 设置区域
        Composite contentArea = new Composite(parent, SWT.NONE);
        contentArea.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout(1, false);
        gl.marginLeft = 20;
        gl.marginRight = 20;
        contentArea.setLayout(gl);

        GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);

        // 表头
        Composite titleGroup = new Composite(contentArea, SWT.NONE);
        titleGroup.setLayoutData(layoutData2);
        titleGroup.setBackgroundImage(swtResources.getImage(R.person_bar));

        GridLayout scgl = frameUtil.createGridLayout(3);
        scgl.marginRight = 0;
        titleGroup.setLayout(scgl);

        Label typ = projectGuiUtil.createLabel(titleGroup, SWT.NONE, " " + Messages.visitor_dialog_type);
        // 135 matches the label width in createCountRow, so the header column lines up with the
        // level labels.
        typ.setLayoutData(new GridData(135, -1));

        projectGuiUtil.createLabel(titleGroup).setImage(swtResources.getImage(R.person_wal));// seplabel

        Label cunt = projectGuiUtil.createLabel(titleGroup, SWT.NONE, Messages.visitor_number);
        cunt.setLayoutData(layoutData2);

        // 输入区
        Composite scarea = new Composite(contentArea, SWT.NONE);
        scarea.setLayout(new GridLayout(3, false));
        scarea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // 普通对话
        Text[] texts = createCountRow(scarea, Messages.visitor_dialogtype_normal);
        this.normalCsText = texts[0];
        this.normalCusText = texts[1];

        // 水平分割符
        projectGuiUtil.createHSeparator(scarea, 4);

        Text[] texts2 = createCountRow(scarea, Messages.visitor_dialogtype_good);
        this.goodCsText = texts2[0];
        this.goodCusText = texts2[1];

        projectGuiUtil.createHSeparator(scarea, 4);

        Text[] texts3 = createCountRow(scarea, Messages.visitor_dialogtype_better);
        this.betterCsText = texts3[0];
        this.betterCusText = texts3[1];

        // 水平分割符
        projectGuiUtil.createHSeparator(scarea, 4);

        // 提示信息
        Label resMSLabel = projectGuiUtil.createLabel(contentArea, SWT.NONE, Messages.visitor_dialogtype_title);
        Color red = swtResources.getColor(R.color_red);
        resMSLabel.setForeground(red);
        createStatusButtonBar(parent, Messages.base_ok, Messages.base_default, Messages.base_cancel);
        addKeyListenerRecursive(parent);
    }

    /**
     * Builds one level in a three-column grid: the level label spans two rows, and each row holds
     * a caption and a field. Returns {first field, second field}, which the caller stores as that
     * level's Cs and Cus fields.
     */
    private Text[] createCountRow(Composite parent, String label) {
        Text[] texts = new Text[2];
        Label lab = projectGuiUtil.createLabel(parent, SWT.NONE, " " + label);
        GridData lg = new GridData(135, -1);
        lg.verticalSpan = 2;
        lab.setLayoutData(lg);// 数据

        projectGuiUtil.createLabel(parent, SWT.NONE, Messages.visitor_send_count1 + "：");
        texts[0] = projectGuiUtil.createText(parent, SWT.BORDER, 4, null);
        texts[0].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        texts[0].setBackground(swtResources.getColor(R.color_white));
        // Each field gets the digits listener with 4 as its argument and a white background, so it
        // reads clearly on the dialog.
        SWTUtil.setTextDigitsListener(texts[0], 4);

        projectGuiUtil.createLabel(parent, SWT.NONE, Messages.visitor_send_countserver1 + "：");
        texts[1] = projectGuiUtil.createText(parent, SWT.BORDER, 4, null);
        texts[1].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        texts[1].setBackground(swtResources.getColor(R.color_white));
        SWTUtil.setTextDigitsListener(texts[1], 4);
        return texts;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public boolean saveOrUpate() {
        return true;
    }

    /**
     * A null form is replaced by a fresh one only for display, so the fields show that new form's
     * values through toCountString; the parameter is never stored.
     */
    public void setForm(CcDialogQualitySetForm form) {
        if (form == null) {
            form = new CcDialogQualitySetForm();
        }
        this.normalCsText.setText(toCountString(form.getNormalCs()));
        this.normalCusText.setText(toCountString(form.getNormalCus()));
        this.goodCsText.setText(toCountString(form.getGoodCs()));
        this.goodCusText.setText(toCountString(form.getGoodCus()));
        this.betterCsText.setText(toCountString(form.getBetterCs()));
        this.betterCusText.setText(toCountString(form.getBetterCus()));
    }

    /**
     * null becomes "0", and anything else becomes its decimal text; for example, 15 gives "15".
     */
    private String toCountString(Integer num) {
        if (num == null || "".equals(num)) {
            return "0";
        } else {
            return String.valueOf(num);
        }
    }

    /**
     * Writes each trimmed field value through KSUtil.getInt into the stored form, creating one if
     * none was given, and returns that same object.
     */
    public CcDialogQualitySetForm getForm() {
        if (form == null) {
            form = new CcDialogQualitySetForm();
        }
        form.setNormalCs(KSUtil.getInt(normalCsText.getText().trim()));
        form.setNormalCus(KSUtil.getInt(normalCusText.getText().trim()));
        form.setGoodCs(KSUtil.getInt(goodCsText.getText().trim()));
        form.setGoodCus(KSUtil.getInt(goodCusText.getText().trim()));
        form.setBetterCs(KSUtil.getInt(betterCsText.getText().trim()));
        form.setBetterCus(KSUtil.getInt(betterCusText.getText().trim()));
        return form;
    }
}
