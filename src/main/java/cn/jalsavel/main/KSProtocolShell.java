/*
 * Builds a borderless window sized to one background image, with its title and tooltip taken from
 * the main title text. Small stepped notches are cut from each corner of its outline, and the
 * window is centered on screen. All of this runs in the constructor, and the ResourceUiInterface
 * methods do no work here.
 */
package cn.jalsavel.main;

import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSProtocolShell extends Shell implements ResourceUiInterface {
    

	/**
	 * SWT rejects subclasses of Shell unless checkSubclass is overridden, so the empty body allows
	 * this class to exist.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	public KSProtocolShell(Display display) {
		super(display, SWT.NO_TRIM);
		initShell();
	}
	
	private void initShell() {
        this.setImages(
                new Image[]{
                        swtResources.getImage(R.main_ks16),
                        swtResources.getImage(R.main_ks32)
                });
        
		Image bgImage = swtResources.getImage(R.features_new1);
		
		String title = Messages.main_title + " " + "7.09.46";
		this.setText(title);
		this.setToolTipText(title);
		
		this.setLayout(new FillLayout());
		
		Composite comp = new Composite(this, SWT.DOUBLE_BUFFERED);
		comp.setBackgroundImage(bgImage);
		Rectangle bounds = bgImage.getBounds();
		// The size must be set before applyRoundedRegion runs, because that method reads the
		// bounds.
		this.setSize(bounds.width, bounds.height);
		
		this.applyRoundedRegion();
		
		frameUtil.centerShell(this);
	}
	
	/** 设置圆角效果 */
	private void applyRoundedRegion() {
		// The region starts as the full window rectangle. Each corner then loses a 4-px staircase:
		// at top-left, 4 px of row 0, 2 px of row 1 and 1 px each of rows 2 and 3.
		Region region = new Region(this.getDisplay());
		int width = this.getBounds().width;
		int height = this.getBounds().height;
		// 整个窗口区域
		region.add(0, 0, width, height);
		// 左上角
		region.subtract(0, 0, 4, 1);
		region.subtract(0, 1, 2, 1);
		region.subtract(0, 2, 1, 1);
		region.subtract(0, 3, 1, 1);
		// 右下角
		region.subtract(width - 1, height - 4, 1, 4);
		region.subtract(width - 2, height - 2, 1, 2);
		region.subtract(width - 3, height - 1, 1, 1);
		region.subtract(width - 4, height - 1, 1, 1);
		// 左下角
		region.subtract(0, height - 4, 1, 4);
		region.subtract(1, height - 2, 1, 2);
		region.subtract(2, height - 1, 1, 1);
		region.subtract(3, height - 1, 1, 1);
		// 右上角
		region.subtract(width - 4, 0, 4, 1);
		region.subtract(width - 2, 1, 2, 1);
		region.subtract(width - 1, 2, 1, 1);
		region.subtract(width - 1, 3, 1, 1);
		// Only pixels left in the region are drawn, so the corners show as rounded.
		setRegion(region);
		region.dispose();
		region = null;
	}
	
	@Override
	public void initData() {
	}

	

	@Override
	public void refreshSkin() {
	}

	@Override
	public boolean saveOrUpate() {
		// Nothing is saved, and false is returned.
		return false;
	}	
}
