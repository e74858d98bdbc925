/*
 * Builds an abstract prompt dialog with an icon cell on the left, a title and a message text on
 * the right, and a bottom bar holding one OK button. createInnerContent lays out the widgets and
 * then calls setupContent, so subclasses fill titleLabel and messageText only after they exist.
 * The icon is one frame cut from a five-frame image strip, chosen by iconIndex each time the icon
 * label paints. Pressing OK closes this shell and, when disposeOwnerOnClose is true, also the
 * owner shell kept in parentShell.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

abstract public class KSHintDialog extends KSFrameDialog {

	/**
	 * Visual state values. KSIconBtn uses its state directly as a frame column (source x = state *
	 * frame width), so the order of these values must match the frame order of its button images.
	 */
	public static final int STYLE_NORMAL = 0; // 普通状态

	public static final int STYLE_HOVER = 1; // 焦点状态

	public static final int STYLE_PRESSED = 2; // 按下状态

	public static final int STYLE_DISABLED = 3; // 禁用状态

	public static final int STYLE_SELECTED = 4; // 选中状态
	
	/**
	 * Frame column read from the prompt image strip on every paint of iconLabel; with a
	 * 200-pixel-wide strip each frame is 40 pixels wide, and value 2 copies from x = 80.
	 */
	protected int iconIndex;
	
	/**
	 * Owner shell that the OK handler also closes when disposeOwnerOnClose is true.
	 */
	private Shell parentShell;
	
	protected CLabel iconLabel;
	protected CLabel titleLabel;
    protected StyledText messageText;
    
    protected KSArrowBtn yesButton; // 是
    protected KSArrowBtn noButton; // 否

	/**
	 * Uses STYLE_HOVER, that is frame 1, as the default icon.
	 */
	protected KSHintDialog(Shell parentShell) {
		this(parentShell,STYLE_HOVER);
	}
	protected KSHintDialog(Shell parentShell,int iconIndex) {
		super(parentShell);
		this.parentShell = parentShell;
        this.iconIndex = iconIndex;
        
	}
	@Override
	public void initShellLayout(Shell shell) {
	}
	@Override
	public void createInnerContent(Composite parent) {
		Composite contentsPanel = new Composite(parent, SWT.NONE);
		contentsPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridLayout glayout = new GridLayout(2, false);
		glayout.marginTop = 0;
		glayout.marginLeft = 15;
		glayout.marginRight = 12;
		contentsPanel.setLayout(glayout);
		contentsPanel.setBackground(swtResources.getColor(R.color_white));
		contentsPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//图标
		Composite iconPanel = new Composite(contentsPanel, SWT.NONE);
		GridData iconGirdData = new GridData(GridData.FILL,GridData.CENTER,false,false);
		iconGirdData.widthHint = 44;
		iconPanel.setLayoutData(iconGirdData);
		iconPanel.setLayout(new GridLayout(1,false));
		iconLabel = projectGuiUtil.createCLabel(iconPanel, SWT.NONE);
		// Declared final so the paint listener below reuses the same image; when the image is
		// missing, a 36 by 36 slot is reserved and nothing is drawn.
		final Image image = this.swtResources.getImage(R.main_prompt);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		if(image != null){
			Rectangle bounds = image.getBounds();
			// The strip holds five equal frames side by side, so one icon is a fifth of the width;
			// the extra 5 pixels of width hint leave a margin.
			int width = bounds.width / 5;
			int height = bounds.height;
			gd.widthHint = width + 5;
			gd.minimumHeight = height;
		}else{
			int width = 36;
			int height = 36;
			gd.widthHint = width + 5;
			gd.minimumHeight = height;
		}
		gd.verticalSpan = 2;
		iconLabel.setLayoutData(gd);
		iconLabel.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				if (image != null) {
					Rectangle bounds = image.getBounds();
					int width = bounds.width / 5;
					int height = bounds.height;
					// Copies frame iconIndex to the label's top left: for a 180-pixel strip the
					// width is 36, and index 1 reads from x = 36 to 72.
					gc.drawImage(image, width * iconIndex, 0, width, height, 0, 0, width, height);
				}

			}
		});
		
		
		//提示
		Composite textPanel = new KsEnableVisiblePanel(contentsPanel,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 320;
		textPanel.setLayoutData(gridData);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.verticalSpacing = 2;
		textPanel.setLayout(gridLayout);
		
		Label topLabel = projectGuiUtil.createLabel(textPanel);
		topLabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		//标题
		titleLabel = projectGuiUtil.createCLabel(textPanel, SWT.WRAP);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		titleLabel.setLayoutData(gridData1);
		titleLabel.setFont(this.swtResources.getBoldFont(FontResources.f11));
		
		//内容
		messageText = projectGuiUtil.createStyledText(textPanel);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		gridData2.horizontalIndent = 3;
		messageText.setLayoutData(gridData2);
		messageText.setFont(this.swtResources.getFont(FontResources.f10, SWT.NORMAL));
		
		Label bomLabel = projectGuiUtil.createLabel(textPanel);
		bomLabel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		// Attached to parent rather than contentsPanel, so the bar forms its own row below the
		// icon and text area.
		createBottomBar(parent);
		
		// Runs last so subclass code can rely on titleLabel and messageText being created.
		setupContent();
	}
	abstract public void setupContent();
	
    public void createBottomBar(Composite parent) {
        
        Composite bottamComposite = new Composite(parent, SWT.NONE);
        GridData dataCompositeLeft = new GridData(GridData.FILL_HORIZONTAL );
        dataCompositeLeft.heightHint = 36;
        bottamComposite.setLayoutData(dataCompositeLeft);
        
        // Five columns, though only a filler label and the OK button are added; the filler grabs
        // the horizontal space and pushes the button to the right.
        GridLayout glayout = new GridLayout(5, false);
        bottamComposite.setLayout(glayout);
        bottamComposite.addPaintListener(new PaintListener() {
            
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Composite comp = (Composite)e.widget;
                Rectangle rect = comp.getClientArea();
                Color oldforeground = gc.getForeground();
                gc.setForeground(swtResources.getColor(R.color_graycf));
                // Draws a one-pixel gray separator across the top of the bar at y = 1, then
                // restores the previous foreground.
                gc.drawLine(0, 1, rect.width, 1);
                gc.setForeground(oldforeground);
            }
        });
        bottamComposite.setBackground(swtResources.getColor(R.color_white));
        bottamComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        
        projectGuiUtil.createLabel(bottamComposite).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        okButton = new KSArrowBtn(bottamComposite, SWT.NONE);
        okButton.setLabel(Messages.base_ok);//确定
        okButton.setHitArea(null);
        okButton.setForeground(swtResources.getColor(R.color_black));
        // The button image is split into five frames, and the listener runs when the button is
        // clicked.
        okButton.initImageWithFrames(R.auto_btn, 5, new Listener() {
            
            public void handleEvent(Event event) {
                getShell().close();
                // Closing the owner as well is optional, and it is skipped when the owner is null
                // or already disposed.
                if(disposeOwnerOnClose==true){
	                if(parentShell != null&&!parentShell.isDisposed()){
	                	parentShell.close();
	                }
                }
            }
        });
        // The cast requires that the button's layout data is a GridData once initImageWithFrames
        // has run.
        GridData gd2 = (GridData)okButton.getLayoutData();
        gd2.verticalIndent = 3;
    }

}
