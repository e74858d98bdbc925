/*
 * Grabs the whole screen into an image and shows it in a borderless full-screen shell that hosts a
 * KSScreenCapture widget. The static captureScreen, started by the button in the demo window, and
 * the constructor follow the same steps: size an Image to the display bounds, copy the screen into
 * it through a GC on the display, then put the capture widget in a margin-free grid that fills the
 * shell. The constructor also keeps the widget in a field. When the shell is disposed, it disposes
 * that widget and clears the busy flag on both message panels of the main shell.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 屏幕截图
 */
public class KSCutScreenImage {

	/**
	 * Standalone demo that builds a small window with one button and runs the SWT event loop until
	 * the window closes, then releases the display.
	 */
	public static void main(String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display, SWT.SHELL_TRIM);

		shell.setSize(300, 300);
		shell.setLayout(new GridLayout(3, false));

		Button button = new Button(shell, SWT.PUSH);
		button.setText("截图");
		button.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseClick(MouseEvent e) {
				// Only the first mouse button starts a capture; other buttons are ignored.
				if (e.button == 1) {
					captureScreen(display);
				}
			}
		});
		shell.open();
		// Dispatches pending events and sleeps when none are queued, so the thread idles instead
		// of spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

	/**
	 * Keeps no reference to the shell it opens; the shell's dispose listener is where the capture
	 * widget is released.
	 */
	public static void captureScreen(Display display) {
		// 打开阴影Shell
		Shell screenShell = new Shell(display, SWT.NO_TRIM | SWT.TOOL);

		// 获取全屏尺寸
		Rectangle displayBounds = display.getBounds();

		// 定义一幅图
		Image image = new Image(display, displayBounds.width, displayBounds.height);
		// 在显示上定义GC,并且复制前台图表到指定Image对象中，相当于抓取了整个屏幕
		GC gc = new GC(display);
		// 复制屏幕到image
		gc.copyArea(image, 0, 0);
		// The GC is released right after the copy. The shell stays hidden until later, so its own
		// window is not part of the copied screen.
		gc.dispose();

		// The shell takes the same width and height as the image and sits at the origin.
		screenShell.setSize(displayBounds.width, displayBounds.height);
		screenShell.setLocation(0, 0);
		// Every margin is zeroed so the capture widget fills the shell edge to edge, with no gap
		// around the screenshot.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		screenShell.setLayout(gridLayout);
		final KSScreenCapture screen = new KSScreenCapture(screenShell, image);
		screen.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		screenShell.setVisible(true);
		screenShell.open();

		// 关闭时释放截图界面
		screenShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				screen.dispose();//关闭截图界面
			}
		});
	}

	/**
	 * Set in the constructor and cleared by the shell's dispose listener, which reads it before
	 * disposing.
	 */
	private KSScreenCapture screenCapture; //获得屏幕的截屏
	
	/**
	 * Same capture steps as captureScreen, but keeps the widget in screenCapture and reports the
	 * end of the capture to the main shell's panels.
	 */
	public KSCutScreenImage(Display display) {
		// 打开阴影Shell
		Shell screenShell = new Shell(display, SWT.NO_TRIM | SWT.TOOL);

		// 获取全屏尺寸
		Rectangle displayBounds = display.getBounds();

		// 定义一幅图
		Image image = new Image(display, displayBounds.width, displayBounds.height);
		// 在显示上定义GC,并且复制前台图表到指定Image对象中，相当于抓取了整个屏幕
		GC gc = new GC(display);
		// 复制屏幕到image
		gc.copyArea(image, 0, 0);
		gc.dispose();

		screenShell.setSize(displayBounds.width, displayBounds.height);
		screenShell.setLocation(0, 0);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		screenShell.setLayout(gridLayout);
		screenCapture = new KSScreenCapture(screenShell, image);
		screenCapture.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		
		screenShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				try {
					// Skips disposal when the field is already null or the widget is already
					// disposed.
					if(screenCapture != null && !screenCapture.isDisposed()){
						screenCapture.dispose();//关闭截图界面
					}
					// Drops the reference once the shell is gone.
					screenCapture = null;
				} catch (Exception e2) {
					PrintInfoUtil.print("屏幕抓屏", e2);
				} finally {
					// Runs even if disposal throws. Both message panels are told the capture is
					// over, and each panel may be null.
					KSVerShell mainShell = MainCtrl.getInstance().getMainShell();
					KSPanel kSMessage = mainShell.getKsMessage();
					if(kSMessage != null){
						kSMessage.setCutScreenBusy(false);
					}
					KSMicroMessage microMsg = mainShell.getMicroMessage();
					if(microMsg != null){
						microMsg.setCutScreenBusy(false);
					}
				}
			}
		});
		// Shown last, after the screen has been copied and the dispose listener is attached.
		screenShell.setVisible(true);
		screenShell.open();
	}
}
