/*
 * Shows a short walkthrough of feature images in its own shell. initComponents builds a
 * double-buffered canvas sized to the first image, then initData adds three pages, each with an
 * image and click areas, and hides the main shell. The paint listener draws the page at
 * currentIndex, and mouse-up moves back or forward through that shared index. Stepping past the
 * last page opens the main shell on its account safety view and closes this one. Resizing cuts the
 * window corners, and disposal releases the page images.
 */
package cn.jalsavel.main;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.from.KSNewFeatureFrom;
import cn.jalsavel.resource.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class KSNewFeatureShell  extends Shell implements ResourceUiInterface{
	
	private KSVerShell verShell;
	private List<KSNewFeatureFrom> features;
	private Composite canvas;
	/**
	 * Index of the page shown; the mouse handlers clamp it to the last page before use.
	 */
	private int currentIndex = 0;
	@Override
	protected void checkSubclass () {}

	public KSNewFeatureShell (final Shell parent) {
		super (parent, 12);
		initComponents();
	}
	
	public KSNewFeatureShell (final Display display) {
		super (display, SWT.NO_TRIM);
		initComponents();
	}
	
	
	private void initComponents(){
		setImages(new Image[]{swtResources.getImage(R.main_ks16),swtResources.getImage(R.main_ks32)});
		String title = Messages.main_title+" "+"7.09.46";
		setText(title);
		setToolTipText(title);
		FillLayout fl_shell = new FillLayout();
		setLayout(fl_shell);
		canvas = new Composite(this,SWT.DOUBLE_BUFFERED);
		
		Image ndp = swtResources.getImage(R.features_new1);
		// Falls back to 400x300 when the first image is missing; the shell is later sized from
		// this same rectangle.
		Rectangle rect = null;
		if(ndp==null){
			rect = new Rectangle(0, 0, 400, 300); 
		}else{
			rect = ndp.getBounds();
		}
		canvas.setLayoutData(new GridData(rect.width,rect.height));
		canvas.setBackgroundImage(ndp);
		//侦听事件，画出当前的特性图片
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent event) {
				try{
					GC gc = event.gc;
					int x = 0,y = 0;
					if(features!=null){
						KSNewFeatureFrom ku = features.get(currentIndex);
						PrintInfoUtil.print("新版特性 画界面 slbg: "+currentIndex);
						if(ku!=null){
							String path = ku.getPath();
						    gc.drawImage(swtResources.getImage(path), x, y);  
						}
					}
				}catch(Exception e){
					PrintInfoUtil.print("", e);
				}
			}
			
		});
		
		canvas.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDown(MouseEvent e) {
			}
			@Override
			public void mouseUp(MouseEvent e) {
				try {
					Point p = new Point(e.x, e.y);
					if(features!=null){
						int len = features.size();
						PrintInfoUtil.print("  开始 slbg: "+currentIndex);
						// Clamped so that an index left past the end still picks the last page.
						if(currentIndex>=len) currentIndex = len-1;
						KSNewFeatureFrom ku = features.get(currentIndex);
						Rectangle rect=ku.getRect();//按钮
						Rectangle btnRect=ku.getBtnRect();
						// The back area is tested first. On the second page, a click at (450, 670)
						// falls in the back area (405 to 520 by 650 to 700) and returns to the
						// first page, and a click at (600, 670) falls in the next area (533 to
						// 648) and moves on.
						if(btnRect!=null && btnRect.contains(p)){
							if(currentIndex>0){
								currentIndex--;
								canvas.redraw();
							}
						}else if(rect!=null && rect.contains(p)){
							currentIndex++;
							// On the third page, next raises the index to 3, equal to the size, so
							// the walkthrough ends instead of redrawing.
							if(currentIndex>=len){
								// initData normally sets verShell already; this fills it in if
								// not.
								if(verShell==null){
									verShell = MainCtrl.getInstance().getMainShell();
								}
								verShell.open();
								verShell.opeAccountSafety();
								KSNewFeatureShell.this.close();
							}else{
								PrintInfoUtil.print("  结束slbg: "+currentIndex);
								canvas.redraw();
							}
						}
					}
				} catch (Exception ex) {
					PrintInfoUtil.print("版", ex);
				}
			}
		});
		
		canvas.addMouseTrackListener(new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent e) {
			}
			public void mouseExit(MouseEvent e) {
				canvas.setCursor(null);
			}
		});
		
		canvas.addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if(features!=null){
					int len = features.size();
					if(currentIndex>=len) currentIndex = len-1;
					KSNewFeatureFrom ku = features.get(currentIndex);
					Rectangle rect=ku.getRect();//按钮
					Rectangle btnRect=ku.getBtnRect();
					
					// The hand cursor shows over either area; the first page has no back area, so
					// only its next area counts.
					if((rect!=null && rect.contains(p))||(btnRect!=null && btnRect.contains(p))){
						canvas.setCursor(swtResources.getCursor(KS.HAND));
					}else{
						canvas.setCursor(null);
					}
				}else{
					canvas.setCursor(null);
				}
			}
		});
		
		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				applyRoundedRegion();
			}
		});
		
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				// Releases each page image, plus one more image, from swtResources when the shell
				// goes away.
				removeFeatureImages();
				swtResources.removeImage(R.main_emBack);
			}
		});
		
		// The shell is sized from the image before the corner region and centring, since both use
		// its bounds.
		setSize(rect.width, rect.height);
		applyRoundedRegion();
		frameUtil.centerShell(this);
		initData();
	}
	
	@Override
	public void initData(){
			if(features==null) features = new ArrayList<KSNewFeatureFrom>();
			KSNewFeatureFrom ku = new KSNewFeatureFrom();
			ku.setPath(R.features_new1);
			// The first page gets only a next area, so the back test in mouseUp never matches
			// there.
			ku.setRect(new Rectangle(470, 650, 115, 50));
			features.add(ku);
			
			ku = new KSNewFeatureFrom();
			ku.setPath(R.features_new2);
			ku.setRect(new Rectangle(533, 650, 115, 50));
			ku.setBtnRect(new Rectangle(405, 650, 115, 50));
			features.add(ku);
			
			ku = new KSNewFeatureFrom();
			ku.setPath(R.features_new3);
			ku.setRect(new Rectangle(533, 650, 115, 50));
			ku.setBtnRect(new Rectangle(405, 650, 115, 50));
			features.add(ku);
			
			// The main shell stays hidden during the walkthrough and is opened again when the last
			// page is passed.
			verShell = MainCtrl.getInstance().getMainShell();
			if(verShell.getVisible())
			  verShell.setVisible(false);
		
		canvas.redraw();
	}
	
	
	
	private void removeFeatureImages() {
		try {
			if (features != null) {
				for (KSNewFeatureFrom ks : features) {
					String path = ks.getPath();
					swtResources.removeImage(path);
				}
			}
		} catch (Exception ex) {
			PrintInfoUtil.print("删除新版特性图片", ex);
		}
	}
	
	private void applyRoundedRegion() {
		Region region = new Region(getDisplay());
		int w = this.getBounds().width;
		int h = this.getBounds().height;
		
		// Starts from the full window and removes a 4-2-1-1 pixel staircase at each corner; at the
		// top left, row 0 loses 4 pixels, row 1 loses 2, and rows 2 and 3 lose one each.
		region.add(0, 0, w, h);
		
		region.subtract(0, 0, 4, 1);
		region.subtract(0, 1, 2, 1);
		region.subtract(0, 2, 1, 1);
		region.subtract(0, 3, 1, 1);
		
		region.subtract(w - 1, h - 4, 1, 4);
		region.subtract(w - 2, h - 2, 1, 2);
		region.subtract(w - 3, h - 1, 1, 1);
		region.subtract(w - 4, h - 1, 1, 1);
		
		region.subtract(0, h - 4, 1, 4);
		region.subtract(1, h - 2, 1, 2);
		region.subtract(2, h - 1, 1, 1);
		region.subtract(3, h - 1, 1, 1);
		
		region.subtract(w - 4, 0, 4, 1);
		region.subtract(w - 2, 1, 2, 1);
		region.subtract(w - 1, 2, 1, 1);
		region.subtract(w - 1, 3, 1, 1);
		
		this.setRegion(region);
		region.dispose();
		region = null;
	}
	
	
	@Override
	public void refreshSkin() {
	
	}
	
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
	 * @param display
	 */
	public static void showNewFeature(Display display) {
		KSNewFeatureShell shell = new KSNewFeatureShell(display);
		// The shell is placed with HWND_TOPMOST before open and with HWND_NOTOPMOST after it, each
		// time at its current location and size, so it comes up above other windows but does not
		// stay on top.
		OS.SetWindowPos(shell.handle, OS.HWND_TOPMOST, shell.getLocation().x, shell.getLocation().y, shell.getBounds().width, shell.getBounds().height,0);
		shell.setMinimized(false);
		frameUtil.centerShell(shell);
		shell.open();
		OS.SetWindowPos(shell.handle, OS.HWND_NOTOPMOST, shell.getLocation().x, shell.getLocation().y, shell.getBounds().width, shell.getBounds().height,0);
	}

}
