/*
 * Animates a horizontal sprite strip inside an SWT control. startAnimation loads the image, splits
 * its width into equal frames and schedules a timer task. Each tick advances the frame index on
 * the timer thread and posts a redraw to the UI thread. paintControl then draws only the current
 * frame's slice.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class KSImgProgressBar extends Composite implements ResourceUiInterface , PaintListener{
	
	private Image image;
	private Rectangle imageBounds;
	private int frameIndex = 0;
	private int frameCount;
	private int frameWidth;
	private int frameHeight;

	private Timer timer ; 
	private TimerTask animationTask;
	
	public KSImgProgressBar(Composite parent,int style) {
		// Double buffering keeps the frequent redraws from flickering.
		super(parent,style | SWT.DOUBLE_BUFFERED);
	}
	
	public void startAnimation(String imageName , long period , int frameCount){
		if( this.isDisposed() )
			return ;
		
		this.frameCount = frameCount;
		this.timer = KSUtil.getVisitorTime() ; 
		this.image = swtResources.getImage(imageName);
		this.imageBounds = image.getBounds();
		// Integer division gives the frame size, e.g. a 480-pixel strip with 8 frames gives
		// 60-pixel frames; a frameCount of zero throws ArithmeticException.
		this.frameWidth = this.imageBounds.width / frameCount;
		this.frameHeight = this.imageBounds.height;
		//设置布局信息
		this.setLayoutData(new GridData(this.frameWidth,this.frameHeight));
		this.addPaintListener(this);
		this.timer.purge() ; 
		this.timer.schedule(getAnimationTask(), 0, period);
	}
	
	public TimerTask getAnimationTask(){
		if( this.animationTask == null )
			this.animationTask = new TimerTask() {
			@Override
			public void run() {
				try {
					if( KSImgProgressBar.this.isDisposed() ){
						// Clearing the field lets a later call build a fresh task instead of
						// reusing a cancelled one.
						this.cancel(); //表示放弃了这个定时器的调度
						KSImgProgressBar.this.animationTask = null;
						return;
					}
					// The index wraps around, e.g. with 8 frames index 7 becomes 0.
					KSImgProgressBar.this.frameIndex = (KSImgProgressBar.this.frameIndex + 1) % KSImgProgressBar.this.frameCount;
					// SWT widgets may only be touched on the UI thread, so the redraw is posted
					// there rather than called from the timer thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// the bar may be gone by the time this runs (its window closed)
							if (!KSImgProgressBar.this.isDisposed()) {
								KSImgProgressBar.this.redraw();
							}
						}
					});
				} catch (Throwable e) {
					PrintInfoUtil.print(e);
				}
			}
			
		};
		return this.animationTask;
	}

	@Override
	public void paintControl(PaintEvent event){
		// Frame 3 of 60-pixel frames copies source x 180 to 240 onto the control's origin.
		event.gc.drawImage(this.image, this.frameIndex * frameWidth, 0, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight);
	}

	@Override
	public void refreshSkin() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
}
