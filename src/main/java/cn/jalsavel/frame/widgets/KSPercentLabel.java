/*
 * Shows a fixed-height green bar whose width is a percentage of totalWidth, resized through its
 * GridData width hint followed by a relayout of the parent.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 按百分比显示宽度的Label
 *
 */
public class KSPercentLabel implements ResourceInterface {

    private Composite parentComposite;

    private Label percentLabel;

    private int totalWidth;

    public KSPercentLabel(Composite parentComposite, int style, int totalWidth) {
        this.parentComposite = parentComposite;
        this.totalWidth = totalWidth;
        percentLabel = new Label(parentComposite, style);
        percentLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
        GridData gridData = new GridData();
        // The bar starts at zero width until setPercent is called.
        gridData.widthHint = 0;
        gridData.heightHint = 15;
        percentLabel.setLayoutData(gridData);
        percentLabel.setBackground(swtResources.getColor(R.color_green0d));
    }

    /**
     * 设置百分比
     * @param percent   百分比
     */
    public void setPercent(int percent) {
        if(percentLabel.isDisposed()){
            return;
        }
        // The result is truncated: totalWidth 200 and percent 37 give 74.
        int width = (int) (totalWidth * (percent / 100.0));
        // A result of 0 is raised to 1 so the bar stays visible; percent 0 gives width 1.
        if (width == 0) {
            width = 1;
        }
        GridData gridData = (GridData) percentLabel.getLayoutData();
        gridData.widthHint = width;
        if(!parentComposite.isDisposed()){
            parentComposite.layout();
        }
    }

}
