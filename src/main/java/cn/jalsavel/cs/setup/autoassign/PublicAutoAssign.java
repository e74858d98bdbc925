/*
 * Base panel for auto-assignment pages. It creates the AutoAssignCtrl in its constructor, holds
 * the AutoAssignShell given through setShell, and builds a paging panel with an optional
 * select-all, select-none and delete bar. Subclasses set showBatchBar and pagingEnabled before
 * calling createPagingPanel. They override the empty hooks openEditDialog, setAllChecked,
 * deleteSelected and onPageChanged, which the bar, the preview button and paging call into.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public abstract class PublicAutoAssign extends PublicShell implements SetData {

    /**
     * Null until setShell is called; subclasses use it for progress display and request callbacks,
     * so setShell must come before any loading.
     */
    protected AutoAssignShell shell;

    protected AutoAssignCtrl ctrl;

    protected CreatePagingPanel pagingPanel;

    /**
     * Both flags are read only while createPagingPanel runs, so a later change has no effect.
     */
    protected boolean showBatchBar = false;

    protected boolean pagingEnabled = true;

    protected PublicAutoAssign(Composite parent) {
        super(parent);
        this.ctrl = new AutoAssignCtrl();
    }

    public void setShell(AutoAssignShell shell) {
        this.shell = shell;
    }

    @Override
    public void reset() {

    }

    protected void createPagingPanel(Composite parent) {
        // Page changes are forwarded to this class's onPageChanged, so subclasses can override it
        // without subclassing the panel.
        pagingPanel = new CreatePagingPanel(parent, pagingEnabled) {
            public void onPageChanged(int currentPageNo, int pageSize) {
                PublicAutoAssign.this.onPageChanged(currentPageNo, pageSize);
            }
        };

        if (showBatchBar) {
            Composite panel = pagingPanel.getPanel();
            // Three columns, so the three links sit side by side.
            GridLayout layout = new GridLayout(3, false);
            layout.marginLeft = 10;
            layout.horizontalSpacing = 10;
            layout.marginRight = 15;
            panel.setLayout(layout);

            final Label selectAllLabel = projectGuiUtil.createLabelLink(panel, Messages.base_allsel);
            final Label selectNoneLabel = projectGuiUtil.createLabelLink(panel, Messages.base_selectnone);
            final Label deleteLabel = projectGuiUtil.createLabelLink(panel, Messages.base_del);
            MouseClickListener clickListener = new MouseClickListener() {
                @Override
                public void mouseClick(MouseEvent event) {
                    // The clicked link is found by comparing event.widget with the three labels,
                    // so one listener serves them all.
                    Widget label = event.widget;
                    if (label == selectAllLabel) {
                        setAllChecked(true);
                    } else if (label == selectNoneLabel) {
                        setAllChecked(false);
                    } else if (label == deleteLabel) {
                        deleteSelected();
                    }
                }
            };
            selectAllLabel.addMouseListener(clickListener);
            selectNoneLabel.addMouseListener(clickListener);
            if (deleteLabel != null)
                deleteLabel.addMouseListener(clickListener);
        }
    }

    /**
     * Swaps the button's background image: the pressed image on mouse down, the hover image on
     * enter and the normal image on exit. A click calls openEditDialog.
     */
    protected void bindPreviewButton(CLabel previewButton) {
        previewButton.addMouseListener(new MouseClickListener() {
            @Override
            public void mouseClick(MouseEvent e) {
                openEditDialog();
            }

            @Override
            public void mouseDown(MouseEvent e) {
                if (e.getSource() == previewButton)
                    previewButton.setBackgroundImage(swtResources.getImage(R.invite_previewDown));
            }
        });
        previewButton.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                if (e.getSource() == previewButton)
                    previewButton.setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
            }

            public void mouseExit(MouseEvent e) {
                if (e.getSource() == previewButton)
                    previewButton.setBackgroundImage(swtResources.getImage(R.invite_preview));
            }
        });
    }

    protected void openEditDialog() {

    }

    /**
     * Adds a bold text label followed by a separate picture label in parent, so it takes two cells
     * in a grid layout.
     */
    protected Label createTitleLabel(Composite parent, String text) {
        Label labelPanel = projectGuiUtil.createLabel(parent, SWT.NONE, text);
        labelPanel.setFont(swtResources.getBoldFont(FontResources.f10));
        projectGuiUtil.createCLabel(parent).setImage(swtResources.getImage(R.code_photoplace));
        return labelPanel;
    }

    @Override
    public String getValidationError() {
        return null;
    }

    public void onPageChanged(int currentPageNo, int pageSize) {

    }

    public void setAllChecked(boolean checked) {

    }

    public void deleteSelected() {

    }
}
