/*
 * Builds a console window with a row of push buttons above a multi-line styled text area, showing
 * white text on black. A single click listener switches console flags in PrintInfoUtil and
 * controls the output area: it clears it and toggles the locked flag that appendText reads.
 * appendText adds text at the end and, while unlocked, first moves the caret to the end so the
 * view follows new output. The window is sized before it is centered, because centerShell reads
 * the current size. handleClose switches the console flag off again.
 */
package cn.jalsavel.frame.widgets;

import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ConsoleShell extends Shell implements ResourceInterface{
	private StyledText outputText;
	private Button startAllButton;
	private Button stopAllButton;
	private Button lockButton;
	private Button scrollButton;
	private Button clearButton;
	private Button normalPrintButton;
	private Button statusPrintButton;
	private Button urlPrintButton;
	private Button taskPrintButton;

	/**
	 * When true, appendText leaves the caret where it is; the lock button flips this flag on each
	 * click.
	 */
	private boolean locked = false;
	private int count = 0;

	public ConsoleShell(Shell parent){
		super(parent, SWT.SHELL_TRIM);
		initComponents();
	}

	/**
	 * SWT rejects subclasses of its widgets by default, so this empty override is what allows
	 * ConsoleShell to extend Shell.
	 */
	protected void checkSubclass () {
	    /*
		* Disable the check that prevents subclassing of SWT components
		*/
	}

	public void initComponents() {
		setText("控制台信息");

		this.setImage(swtResources.getImage(R.main_ks16));
		this.setLayout(new GridLayout(1, false));

		Composite buttonComp = new Composite(this, SWT.NONE);

		buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonComp.setLayout(new RowLayout());

		startAllButton = new Button(buttonComp, SWT.PUSH);
		startAllButton.setText("全部开始");

		stopAllButton = new Button(buttonComp, SWT.PUSH);
		stopAllButton.setText("全部停止");

		lockButton = new Button(buttonComp, SWT.PUSH);
		lockButton.setText("是否锁定");
		lockButton.setData(true);

		normalPrintButton = new Button(buttonComp, SWT.PUSH);
		normalPrintButton.setText("普通打印");

		statusPrintButton = new Button(buttonComp, SWT.PUSH);
		statusPrintButton.setText("状态打印");

		urlPrintButton = new Button(buttonComp, SWT.PUSH);
		urlPrintButton.setText("地址打印");

		taskPrintButton = new Button(buttonComp, SWT.PUSH);
		taskPrintButton.setText("任务打印");

		clearButton = new Button(buttonComp, SWT.PUSH);
		clearButton.setText(" 清除 ");

		outputText = new StyledText(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		outputText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		outputText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		outputText.setLayoutData(new GridData(GridData.FILL_BOTH));
		outputText.setLineSpacing(10);
		// Must come before centerShell, which computes the position from the shell's current size.
		setSize(800, 600);
		centerShell(this);
		/**初始化监控程序**/
		bindListeners();
	}


	/**
	 * 行为绑定
	 */
	private void bindListeners(){
		// One listener is shared by all the buttons and picks its action by comparing the event
		// source by identity. The four print buttons only ever set their flag to true, while start
		// and stop set the console flag both ways.
		MouseClickListener clickListener = new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				if(e.getSource()==startAllButton){
					PrintInfoUtil.setConsole(true);
				}else if(e.getSource()==stopAllButton){
					PrintInfoUtil.setConsole(false);
				}else if(e.getSource()==lockButton){
					if(locked)
						locked = false;
					else
						locked = true;
				}else if(e.getSource()==scrollButton){
					locked = true;
				}else if(e.getSource()==normalPrintButton){
					PrintInfoUtil.setConsolePrint(true);
				}else if(e.getSource()==statusPrintButton){
					PrintInfoUtil.setConsolePrintStatus(true);
				}else if(e.getSource()==urlPrintButton){
					PrintInfoUtil.setConsolePrintUrl(true);
				}else if(e.getSource()==taskPrintButton){
					PrintInfoUtil.setConsolePrintTask(true);
				}else if(e.getSource()==clearButton){
					outputText.setText("");
				}
			}
		};
		startAllButton.addMouseListener(clickListener);
		stopAllButton.addMouseListener(clickListener);
		lockButton.addMouseListener(clickListener);
		clearButton.addMouseListener(clickListener);
		normalPrintButton.addMouseListener(clickListener);
		statusPrintButton.addMouseListener(clickListener);
		urlPrintButton.addMouseListener(clickListener);
		taskPrintButton.addMouseListener(clickListener);
		
	}

	public void appendText(String text) {
		// Callers may append after the window is closed; using a disposed StyledText would throw,
		// so the text is silently dropped.
		if(outputText==null || outputText.isDisposed()){
			return;
		}
		// Placing the caret at the end before appending keeps the newest text in view; when
		// locked, the user's scroll position is kept.
		if (!this.locked){
			outputText.setSelection(outputText.getCharCount());
		}
		outputText.append(text);
		// Paints the appended text at once instead of waiting for the event loop.
		outputText.update();
	}

	public void handleClose(ShellEvent e) {
		// Clears the same flag that the stop button clears.
		PrintInfoUtil.setConsole(false);
		PrintInfoUtil.print("------GCIndexShell doClose---------");
	}

	/**
	 * Centers the shell on the display's client area.
	 */
	public void centerShell(Shell shell) {
		if (shell==null || shell.isDisposed())
			return;

		int screenWidth = shell.getDisplay().getClientArea().width;
		int screenHeight = shell.getDisplay().getClientArea().height;

		final org.eclipse.swt.graphics.Point size = shell.getSize();
		int shellWidth = size.x;
		int shellHeight = size.y;

		// Example: on a 1920x1080 client area, an 800x600 shell gets x = 560 and y = 240.
		int x = (screenWidth - shellWidth) / 2;
		int y = (screenHeight - shellHeight) / 2;
		// If the shell is larger than the client area, the result would be negative; clamping to 0
		// keeps the top-left corner on screen.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		shell.setLocation(x, y);
		shell.layout();
	}
}
