/*
 * Panel whose onRefresh gives it a FillLayout, so its children fill its whole area.
 */
package cn.jalsavel.dirsir;

import cn.jalsavel.frame.widgets.KSPanel;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DirsirUltronPanel extends KSPanel {

    public DirsirUltronPanel(Composite parent, int style) {
        super(parent, style | 0x1000000);
    }

    @Override
    public void onRefresh() {
        setLayout(new FillLayout());
    }
}
