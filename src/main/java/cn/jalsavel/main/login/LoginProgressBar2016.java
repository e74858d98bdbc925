/*
 * Animates a list of named image frames. start sizes the widget from the first frame. A timer task
 * then advances the frame index off the UI thread and posts a redraw, and paintControl draws the
 * current frame.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LoginProgressBar2016 extends Composite implements ResourceUiInterface,PaintListener{

	private Timer timer;
	private TimerTask task;
	private int frameIndex=0,frameTotal;
	private String skin;
	private List<String> frames;
	
	public LoginProgressBar2016(Composite parent, int style){
		super(parent, style|SWT.DOUBLE_BUFFERED);
	}
	
	public void start(String skin,List<String> frame,long delay,int frameTotal){
		if(isDisposed()) return;
		// A null or empty list leaves the widget idle, with no paint listener.
		if(null==frame||frame.size()<1) return;
		// frameTotal must not exceed frame.size(), because the index cycles from 0 to
		// frameTotal-1.
		this.frameTotal=frameTotal;
		this.frames=frame;
		this.skin=skin;
		timer=KSUtil.getVisitorTime();
		String name=frame.get(0);
		Rectangle place =swtResources.getKSGcFrom(name).getPlace();
		setLayoutData(new GridData(place.width,place.height));
		addPaintListener(this);
		timer.purge();
		// getTask caches one TimerTask, and a TimerTask can be scheduled only once.
		timer.schedule(getTask(), 0, delay);
	}
	
	public TimerTask getTask(){
		if(null==task){
			task=new TimerTask(){
				public void run(){
					try{
						if(isDisposed()){
							cancel();
							task=null;
						}
						// With frameTotal 3 the index runs 0, 1, 2, 0.
						frameIndex = frameIndex + 1 >= frameTotal ? 0 : frameIndex + 1;
						Display.getDefault().asyncExec(new Runnable(){
							@Override
							public void run() {
								if(!isDisposed()){
									redraw();
								}
							}
						});
					}catch(Throwable e){
						// Errors are only logged, so one failed tick cannot end the Timer thread.
						PrintInfoUtil.print(e);
					}
				}
			};
		}
		return task;
	}
	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		Rectangle rect=new Rectangle(0, 0, 0, 0);
		String name=frames.get(frameIndex);
		swtResources.drawLoginImage(gc, rect, name, skin);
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
