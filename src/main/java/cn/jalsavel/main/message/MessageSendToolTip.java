/*
 * Shows a small borderless pop-up shaped by a background image, with an icon and a message of at
 * most two drawn lines, and hides it again after three seconds. The constructor builds the shell,
 * and initLayout sets up a container whose paint listener draws the current text. findWrapIndex
 * splits that text so the first line fits beside the icon. The three show methods place the shell
 * above a control in different ways, then cancel and reschedule the shared hide task on the
 * display timer.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 描述：消息未发送 接待窗体提示
 */
public class MessageSendToolTip implements ResourceInterface{

	private Shell shell;
	/*** 显示文本 */
	private String text;
	
	private Image backgroundImage;
	
	private Composite container;
	
	private Runnable hideTask;
	
	public MessageSendToolTip(Shell shell,String text){
		// Created as a child of the given control's shell, without trim, always on top and not
		// taking focus; its outline is clipped to the region derived from the background image.
		this.shell = new Shell(shell.getShell(), SWT.NO_TRIM|SWT.ON_TOP|SWT.NO_FOCUS);
		//设置背景图片 
		backgroundImage=swtResources.getImage(R.message_tipBg);
		Region region = KSUtil.getRegion(backgroundImage);
		this.shell.setRegion(region);
		region.dispose();
		this.text=text;
		this.initLayout();
	}

	public MessageSendToolTip(Shell shell){
		this(shell,Messages.message_sedn_min);
	}
	
	private void initLayout() {
		
		//边框设为填充布局
		shell.setLayout(new FillLayout());
		
		container = new Composite(shell, SWT.NONE);
		//设置背景图片 
		container.setBackgroundImage(backgroundImage);
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout containerLayout=frameUtil.createGridLayout(1);
		containerLayout.marginLeft=7;
		containerLayout.marginTop=7;
		container.setLayout(containerLayout);
		
		// The label shows only the icon. The text is painted by the listener below, which uses the
		// label's image width to leave room for the icon.
		final Label label = new Label(container, SWT.NONE);
		label.setImage(swtResources.getImage(R.message_info));
		label.setFont(swtResources.getFont(FontResources.f9,SWT.NONE));
		container.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc=null;
				try {
					gc=new GC(container);
					gc.setFont(swtResources.getFont(FontResources.f9,SWT.NONE));
					Rectangle rect = label.getImage().getBounds();
					String text1=text;//消息内容
					// Besides the icon width, 19 pixels of the client width are held back. The
					// wrap guess divides the space by the average character width: 300 pixels for
					// 30 characters gives 10 per character, so 200 pixels gives index 20. An empty
					// text throws at the division, which is only logged, so nothing is drawn.
					int textWidth=container.getClientArea().width-rect.width-19;//文本宽度
					int length=text1.length();//消息长度
					Point text_point=gc.textExtent(text1);//消息全部宽度
					int textStep=text_point.x/length;//每个文字的平均宽度
					int estimateWrapIndex=(int) Math.floor((textWidth/textStep));//切换位置文字所在下标
					int wrapIndex=findWrapIndex(gc, text1, textWidth, estimateWrapIndex);//实际切换位置文字所在下标
					String str1=text1.substring(0,wrapIndex);
					// The first line starts right of the icon at x = icon width + 12. The rest
					// goes on a second line at x = 7, one text height plus 12 pixels down, with no
					// further wrapping.
					gc.drawText(str1,rect.width+5+7,7,true);//绘制第一行消息文本
					if(length>wrapIndex){
						String str2=text1.substring(wrapIndex);
						gc.drawText(str2,7,text_point.y+7+5,true);//绘制第二行消息文本
					}					
				} catch (Throwable t) {
					PrintInfoUtil.print(t);
				} finally {
					if(gc!=null){
						gc.dispose();
					}
				}
			}
		});
	}
	
	/**
	 * Only moves the break forward: while the remaining width exceeds one space and one more
	 * character still fits, it recurses with the index plus one. It never moves back, so a guess
	 * that already overflows is returned unchanged.
	 */
	private int findWrapIndex(GC gc,String text,int textWidth,int estimateWrapIndex){
		//整段文本可在一行内显示
		if(estimateWrapIndex>=text.length()){
			return text.length();
		}
		Point estimateTextSize=gc.textExtent(text.substring(0, estimateWrapIndex));
		int restWidth=textWidth-estimateTextSize.x;//剩余的宽度
		Point blankSize=gc.textExtent(" ");//一个空格的宽度
		if(restWidth>blankSize.x){
			Point estimateAddOneTextSize=gc.textExtent(text.substring(0, estimateWrapIndex+1));
			if(estimateAddOneTextSize.x<=textWidth){
				return findWrapIndex(gc,text,textWidth,estimateWrapIndex+1);
			}
		}
		return estimateWrapIndex;
	}
	
	/**
	 * 描述： 显示窗体
	 */
	public void showAt(Control control,boolean flag) {
		if(!flag){
			shell.setVisible(false);
			return;
		}
		//获取背景图片严格尺寸
		if(backgroundImage==null){
			backgroundImage=swtResources.getImage(R.message_tipBg);
		}
		Point position=new Point(backgroundImage.getBounds().width, backgroundImage.getBounds().height);
		Rectangle rect = control.getBounds();
		Point point=control.toDisplay(0,0);
		// Places the pop-up with its bottom edge on the control's top edge and its right edge on
		// the control's right edge.
		shell.setBounds(point.x-position.x + rect.width, point.y-position.y, position.x, position.y);
		shell.setVisible(true);
		// 先清除之前Runnable
		control.getDisplay().timerExec(-1, getHideTask());
		control.getDisplay().timerExec(3000, getHideTask());
	}
	
	/**
	 * 描述： 显示窗体
	 */
	public void showAtRect(Composite control,Rectangle rect,boolean flag) {
		if(!flag){
			shell.setVisible(false);
			return;
		}
		//获取背景图片严格尺寸
		if(backgroundImage==null){
			backgroundImage=swtResources.getImage(R.message_tipBg);
		}
		Point position=new Point(backgroundImage.getBounds().width, backgroundImage.getBounds().height);
		Point point=control.toDisplay(rect.x,0);
		// The right edge lands at rect.x + 2 × rect.width in control coordinates: with rect.x 100,
		// width 20 and a 150-pixel image, the left edge is at -10 and the right edge at 140.
		shell.setBounds(point.x-position.x + 2*rect.width, point.y-position.y, position.x, position.y);
		shell.setVisible(true);
		// 先清除之前Runnable
		control.getDisplay().timerExec(-1, getHideTask());
		control.getDisplay().timerExec(3000, getHideTask());
	}
		
	private Runnable getHideTask(){
		if(hideTask == null){
			hideTask = new Runnable() {
				public void run() {
					if(shell!=null && !shell.isDisposed()){
						shell.setVisible(false);
					}
				}
			};
		}
		return hideTask;
	}
	
	/**
	 * 描述： 显示窗体
	 */
	public void showCentered(Composite control,boolean flag) {
		if(!flag){
			shell.setVisible(false);
			return;
		}
		//获取背景图片严格尺寸
		if(backgroundImage==null){
			backgroundImage=swtResources.getImage(R.message_tipBg);
		}
		Point position=new Point(backgroundImage.getBounds().width, backgroundImage.getBounds().height);
		Rectangle rect = control.getBounds();
		Point point=control.toDisplay(0,0);
		// Centres the pop-up horizontally over the control: a control width of 400 and an image
		// width of 150 give x = 125 pixels right of the control's left edge.
		int x=point.x+(rect.width-position.x)/2;
		shell.setBounds(x, point.y-position.y, position.x, position.y);
		shell.setVisible(true);
		// 先清除之前Runnable
		control.getDisplay().timerExec(-1, getHideTask());
		control.getDisplay().timerExec(3000, getHideTask());
	}

	public Shell getShell() {
		return shell;
	}
	
	public void setText(String text){
		this.text=text;
		// The paint listener reads the field on each paint, so the redraw shows the new text.
		container.redraw();
	}
}
