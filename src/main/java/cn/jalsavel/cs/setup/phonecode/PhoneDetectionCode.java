/*
 * Shows a dialog where the user enters a page URL, fetches that page in a background job and
 * reports whether its text contains the expected content. The same OK button alternates between
 * two views. In the input view it validates the URL and starts the check. In the result view it
 * restores the input row. The `testing` flag records which view is showing. The background job
 * never touches widgets directly; it builds a Runnable and hands it to the display thread.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 通用单位手机 代码安装状态检测
 *
 */
public class PhoneDetectionCode extends LeaveWordDialog {

    private Label titleLabel;
    private Text urlText;
    private Label resultLabel;
    /**
     * True while the result view is showing; saveOrUpate flips it each time it returns true.
     */
    boolean testing;
    /**
     * Substring the fetched page must contain; when null, checkUrl rejects every URL with a format
     * error.
     */
    private String expectedContent;

    /**
     * @wbp.parser.constructor
     */
    protected PhoneDetectionCode(Shell parentShell, String content) {
        super(parentShell);
        this.expectedContent = content;
    }

    @Override
    public void createContent(Composite parent) {

        //背景标题条
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 30;
        titleBar.setLayoutData(data);
        titleBar.setBackground(swtResources.getColor(R.color_blue37));

        Composite cp1 = new Composite(parent, SWT.NONE);
        Image image = swtResources.getImage(R.code_title2);
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        // Matches the strip's height to the background image so the whole image is visible.
        gridData2.heightHint = image.getBounds().height;
        gridData2.horizontalSpan = 2;
        cp1.setLayoutData(gridData2);
        cp1.setBackgroundImage(image);
        // INHERIT_FORCE makes child widgets such as the tip label draw over the parent's
        // background image instead of their own background.
        cp1.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gridLayout2 = new GridLayout(2, false);
        gridLayout2.marginLeft = 15;
        gridLayout2.marginRight = 10;
        cp1.setLayout(gridLayout2);

        CLabel codeTipLabel = projectGuiUtil.createCLabel(cp1, SWT.NONE, Messages.base_prompt + "：" + Messages.code_testcodetip);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        codeTipLabel.setLayoutData(gridData);
        codeTipLabel.setImage(swtResources.getImage(R.base_promptGif));

        //面板
        KsEnableVisiblePanel panel = new KsEnableVisiblePanel(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 15;
        gridLayout.marginLeft = 15;
        gridLayout.horizontalSpacing = 10;
        gridLayout.marginRight = 10;
        gridLayout.horizontalSpacing = 10;
        panel.setLayout(gridLayout);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));

        titleLabel = projectGuiUtil.createRightLabel(panel, Messages.code_testurl + ":");
        urlText = projectGuiUtil.createText(panel, SWT.BORDER);
        GridData urlTextSpanFillHori = new GridData(GridData.FILL_HORIZONTAL);
        urlText.setLayoutData(urlTextSpanFillHori);
        urlText.setBackground(swtResources.getColor(R.color_white));
        // The text is prefilled with the scheme and selected, so typing replaces it; saveOrUpate
        // treats the bare prefix as empty.
        urlText.setText("http://");
        urlText.selectAll();
        urlText.setTextLimit(100);

        resultLabel = projectGuiUtil.createLabel(panel, SWT.NONE, Messages.code_correct);
        resultLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        resultLabel.setForeground(swtResources.getColor(R.color_green0d));
        // The result label shares the panel with the URL row and stays hidden until a check
        // starts; the two are swapped by toggling visibility.
        resultLabel.setVisible(false);

        //按钮条
        createButtonBarWith(parent, Messages.code_atoncetest, Messages.base_cancel);

    }

    @Override
    public void initShellLayout(Shell newShell) {
        newShell.setText(Messages.code_detectionCode);
        newShell.setSize(460, 180);
    }

    @Override
    public boolean saveOrUpate() {
        if (testing) {
            titleLabel.setVisible(true);
            urlText.setVisible(true);
            resultLabel.setVisible(false);
            // Visibility changes do not reflow a GridLayout by themselves, so the panel is laid
            // out again.
            titleLabel.getParent().layout();
            okButton.setLabel(Messages.code_atoncetest);
        } else {
            String url = StringUtils.trimToNull(urlText.getText());
            if (url == null || url.equals("http://")) {
                KSPromptDialog.showError(getShell(), KSValidateDialog.getRequiredMessage(Messages.code_testurl));
                return false;
            }
            checkUrl(url);
            // checkUrl makes resultLabel visible only after the URL passes validation, so an
            // invisible label means an error was shown and the dialog stays in input mode.
            if (!resultLabel.getVisible()) {
                return false;
            }
        }
        testing = !testing;
        return true;
    }


    private void checkUrl(String url) {
        if (!KSValidateUtil.isUrl(url)) {
            url = "http://" + url;
        }
        if (!KSValidateUtil.isUrl(url) || expectedContent == null) {
            KSPromptDialog.showError(getShell(), KSValidateDialog.invalidFormatMessage(Messages.code_testurl));
            return;
        }

        resultLabel.setText(Messages.code_atoncetip);
        resultLabel.setForeground(swtResources.getColor(R.color_green0d));
        titleLabel.setVisible(false);
        urlText.setVisible(false);
        resultLabel.setVisible(true);
        resultLabel.getParent().layout();

        // The progress indicator stays on until the job's finally block turns it off, which
        // happens on both success and HttpException.
        setProgressVisible(true);

        final String finalUrl = url;

        // The HTTP fetch runs in an Eclipse Job so the UI thread is not blocked while waiting for
        // the server.
        new Job("checkUrl") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Runnable runnable = null;
                try {
                    String content = Httptools.getStringInputStreamByGet(finalUrl, null);
                    // This is a plain substring match against the whole response body.
                    if (content.contains(expectedContent)) {
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                resultLabel.setText(Messages.code_correct);
                                okButton.setLabel(Messages.code_anewtest);
                            }
                        };
                    } else {
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                resultLabel.setForeground(swtResources.getColor(R.color_red));
                                resultLabel.setText("代码安装错误");
                                okButton.setLabel(Messages.code_anewtest);
                            }
                        };

                    }
                } catch (HttpException e) {
                    // Only HttpException is turned into the red access-error message here.
                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            resultLabel.setForeground(swtResources.getColor(R.color_red));
                            resultLabel.setText("访问网址出错，请确认网址的正确性！");
                            okButton.setLabel(Messages.code_anewtest);
                        }
                    };
                } finally {
                    setProgressVisible(false);
                }

                if (runnable != null) {
                    // SWT widgets may only be changed on the display thread, so the chosen UI
                    // update is queued with asyncExec.
                    urlText.getDisplay().asyncExec(runnable);
                }

                // The job reports OK in every handled case; the outcome is shown only through the
                // label.
                return Status.OK_STATUS;
            }

        }.schedule();
    }
}
