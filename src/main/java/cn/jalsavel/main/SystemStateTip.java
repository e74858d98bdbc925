/*
 * A tool shell that shows a wrapped, read-only text tip at a given point. The constructor builds
 * its single text control; showTip sizes that control, packs the shell to fit and moves it to the
 * point, or closes the shell when there is no text.
 */
package cn.jalsavel.main;

import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

/** 自定义提示状态框 */
public class SystemStateTip extends Shell {
	private StyledText tipText;
	
	public SystemStateTip(Shell parent, int style) {
		// NO_FOCUS and TOOL keep the tip from taking focus, and forceFocus hands focus back to the
		// parent.
		super(parent, style | SWT.NO_FOCUS | SWT.TOOL);
		initControls();
		parent.forceFocus();
	}
	
    /**
     * Left empty so SWT allows Shell to be subclassed.
     */
    protected void checkSubclass () {}

	private void initControls(){
		GridLayout gl_main = new GridLayout(1, false);
		gl_main.horizontalSpacing = 0;
		gl_main.verticalSpacing = 0;
		setLayout(gl_main);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		tipText = new StyledText(this, SWT.WRAP | SWT.NO_FOCUS);
		tipText.setLineSpacing(3);
		tipText.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9, SWT.NONE));
		tipText.setBackground(getBackground());
		tipText.setEnabled(false);
	}
	
	public void showTip(String text, Point p, Rectangle r){
		showTip(text, p, r, true);
	}
	
	public void showTip(String text, Point p, Rectangle r, boolean isAdjust){
		// Null or empty text closes the shell rather than showing an empty tip.
		if(text==null||"".equals(text)){
			close();
			return;
		}
		GC gc = new GC(getDisplay());
		Point st = gc.textExtent(text);
		int len = text.length();
		if(len>20&&isAdjust){
			// 长文本按每行约20字估算提示框的宽高
			int y = (len/20+2)*st.y+10;
			// This branch needs more than 20 characters, so the 19-character substring always
			// exists.
			Point textSt = gc.textExtent(text.substring(0,19));
			GridData gd_tipText = new GridData(GridData.FILL_BOTH);
			gd_tipText.widthHint = textSt.x;
			gd_tipText.heightHint = y;
			tipText.setLayoutData(gd_tipText);
		}else{
			tipText.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		gc.dispose();
		tipText.setText(text);
		pack();
		Rectangle tipR = getBounds();
		// pack sets the size, then only the position changes to p.
		setBounds(p.x, p.y, tipR.width, tipR.height);
		setVisible(true);
	}
}
