/*
 * A panel that shows whether the visitor is typing: a label, plus a read-only text field holding
 * what the visitor wrote. onRefresh builds the panel and must run before setInputText or
 * updateWritingState, because it creates the label and the field. The useSkinColor flag, set in
 * onRefresh, is read later by the paint listener to pick the separator colour. updateWritingState
 * switches the label between the writing text in red and the plain text in black.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class KSMessageVisitorWriting extends KSPanel {

	private Label label;
	private Text inputText;
	private boolean useSkinColor = false;
	
	public KSMessageVisitorWriting(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void onRefresh(){
		String mainVer = myDao.getBaseConfigValue("mainver");
		// useSkinColor ends up true when mainver equals DIRSIR or the active skin is the flat
		// default; any other combination gives the light blue background.
		if(!PcConstant.KSMIANVER.DIRSIR.name().equals(mainVer) &&!KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
			useSkinColor = false;
			this.setBackground(swtResources.getColor(R.color_bluee6));
		}else{
			useSkinColor = true;
			this.setBackground(swtResources.getColor(R.color_white));
		}
		// INHERIT_FORCE makes the label and text field take the panel's background.
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bound = getClientArea();
				
	            Color c = gc.getForeground();
				// Draws a two-pixel separator along the top edge: a coloured line at y=0 and a
				// white line at y=1.
				int LINE_HEIGHT = 0;
				gc.setForeground(useSkinColor?ResourceUiInterface.swtResources.getColor(ResourceUiInterface.SKINR.mainColor_sashForm):ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_bluebd));
				gc.drawLine(0, LINE_HEIGHT, bound.width, LINE_HEIGHT);
				
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_white));
				gc.drawLine(0, LINE_HEIGHT+1, bound.width, LINE_HEIGHT+1);
				
				gc.setForeground(c);
			}
		
		});
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		this.setLayoutData(gd);
		// Two columns: the label on the left, and the input field that stretches to fill the rest.
		this.setLayout(new GridLayout(2, false));
		
		label = projectGuiUtil.createLabel(this,SWT.NONE,Messages.message_visitor_write + "：");
		
		inputText = projectGuiUtil.createText(this, SWT.WRAP|SWT.READ_ONLY);
		GridData gd_inputText = new GridData(GridData.FILL_HORIZONTAL);
		gd_inputText.heightHint = 25;
		inputText.setLayoutData(gd_inputText);
	}

	public void setInputText(String inputTextStr) {
		inputText.setText(KSUtil.getString(inputTextStr));
	}
	
	public void updateWritingState(Boolean isWriting) {
		PrintInfoUtil.print("输入状态..."+isWriting);
		if(KSUtil.isTrue(isWriting)){
			label.setText(Messages.message_visitor_writing);
			label.setForeground(this.swtResources.getColor(R.color_red));
		}else{
			label.setText(Messages.message_visitor_write);
			label.setForeground(this.swtResources.getColor(R.color_black));
		}
	}

}
