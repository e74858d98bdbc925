/*
 * Builds the body of the medical card window from top to bottom: a 30 px blue strip on the
 * inherited bodyCanvas, a MedicalCardPanel that takes all the remaining space, and a 36 px white
 * bar at the bottom with a gray rule across its top edge.
 */
package cn.jalsavel.cs.medical;

import cn.jalsavel.cs.ui.KSFrame2015;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 客服医疗卡模块
 *
 */
public class MedicalCardShell extends KSFrame2015 {

	
	public MedicalCardShell(Shell parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void createBody(Composite parent) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;
		bodyCanvas.setLayoutData(gridData);
		bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
		
		// The panel gets null as its third argument and is refreshed before its layout data is
		// set.
		MedicalCardPanel medicalCardPanel =new MedicalCardPanel(parent, SWT.NONE,null);
        medicalCardPanel.onRefresh();
        medicalCardPanel.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        
        
        // A six-column grid with a 15 px right margin; nothing is added to it here, so it shows
        // only the separator.
        Composite winBarPanel = new Composite(parent,SWT.DOUBLE_BUFFERED);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 36;
        winBarPanel.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(6, false);
        gridLayout.marginRight = 15;
        winBarPanel.setLayout(gridLayout);
        winBarPanel.addPaintListener(new PaintListener() {
	        public void paintControl(PaintEvent e) {
		        GC gc = e.gc;
		        Rectangle rect = ((Composite)e.widget).getClientArea(); 
		        // The old foreground is restored so later drawing on this GC is not gray.
		        Color oldColor = gc.getForeground();
		        gc.setForeground(swtResources.getColor(R.color_graycf));
		        gc.drawLine(0, 1, rect.width, 1);
		        gc.setForeground(oldColor);
	        }
        });
        winBarPanel.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes anything placed in the bar inherit its white background.
		winBarPanel.setBackgroundMode(SWT.INHERIT_FORCE);
	}
	
	
	@Override
	public void initWindow(String title) {
		super.initWindow(title);
	}
}
