package cn.jalsavel.main.message;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 截屏面板：铺满整个屏幕显示抓取的屏幕图像，按住鼠标左键拖出截取区域，
 * 双击或回车把区域保存为图片并复制到剪贴板，Esc或右键取消，完成后关闭截屏窗口。
 */
public class KSScreenCapture extends Composite implements ResourceInterface {

	/** 屏幕图像 */
	private Image screenImage;

	/** 拖动起点 */
	private int startX, startY;

	/** 选中区域 */
	private Rectangle selection;

	/** 是否正在拖动 */
	private boolean dragging = false;

	public KSScreenCapture(Shell parent, Image screenImage) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
		this.screenImage = screenImage;
		setCursor(swtResources.getCursor(SWT.CURSOR_CROSS));
		addListeners();
		setFocus();
	}

	private void addListeners() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintScreen(e.gc);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.button == 3) {
					// 右键：有选区时清除选区，否则退出截屏
					if (selection != null) {
						selection = null;
						redraw();
					} else {
						closeShell();
					}
					return;
				}
				if (e.button == 1) {
					if (selection != null && selection.width > 0 && selection.height > 0 && selection.contains(e.x, e.y)) {
						return;
					}
					dragging = true;
					startX = e.x;
					startY = e.y;
					selection = new Rectangle(e.x, e.y, 0, 0);
				}
			}

			public void mouseUp(MouseEvent e) {
				if (e.button == 1 && dragging) {
					dragging = false;
					updateSelection(e.x, e.y);
				}
			}

			public void mouseDoubleClick(MouseEvent e) {
				if (e.button == 1 && selection != null && selection.contains(e.x, e.y)) {
					finishCapture();
				}
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (dragging) {
					updateSelection(e.x, e.y);
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					closeShell();
				} else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					finishCapture();
				}
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (screenImage != null && !screenImage.isDisposed()) {
					screenImage.dispose();
				}
			}
		});
	}

	/**
	 * 由拖动起点和当前位置计算选区
	 */
	private void updateSelection(int x, int y) {
		int left = Math.min(startX, x);
		int top = Math.min(startY, y);
		selection = new Rectangle(left, top, Math.abs(x - startX), Math.abs(y - startY));
		redraw();
	}

	/**
	 * 绘制屏幕图像，选区以外的部分加一层半透明遮罩
	 */
	private void paintScreen(GC gc) {
		if (screenImage == null || screenImage.isDisposed()) {
			return;
		}
		gc.drawImage(screenImage, 0, 0);
		Rectangle area = getClientArea();
		gc.setAlpha(100);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		if (selection == null || selection.width < 1 || selection.height < 1) {
			gc.fillRectangle(area);
			gc.setAlpha(255);
			return;
		}
		// 选区上、下、左、右四块遮罩
		gc.fillRectangle(0, 0, area.width, selection.y);
		gc.fillRectangle(0, selection.y + selection.height, area.width, area.height - selection.y - selection.height);
		gc.fillRectangle(0, selection.y, selection.x, selection.height);
		gc.fillRectangle(selection.x + selection.width, selection.y, area.width - selection.x - selection.width, selection.height);
		gc.setAlpha(255);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		gc.setLineWidth(2);
		gc.drawRectangle(selection);
		String sizeText = selection.width + " x " + selection.height;
		int textY = selection.y > 20 ? selection.y - 18 : selection.y + 2;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.drawString(sizeText, selection.x + 2, textY, true);
	}

	/**
	 * 保存选区图片并复制到剪贴板，然后关闭截屏
	 */
	private void finishCapture() {
		if (selection == null || selection.width < 1 || selection.height < 1) {
			return;
		}
		Image capture = null;
		try {
			capture = new Image(getDisplay(), selection.width, selection.height);
			GC gc = new GC(capture);
			gc.drawImage(screenImage, selection.x, selection.y, selection.width, selection.height, 0, 0, selection.width, selection.height);
			gc.dispose();
			String fileName = FileUtil.getCapturePath() + File.separator + System.currentTimeMillis() + ".jpeg";
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { capture.getImageData() };
			loader.save(fileName, SWT.IMAGE_JPEG);
			String imgUrl = new File(fileName).getAbsolutePath().replace("\\", "/");
			SWTUtil.copyImgToClipboard(fileName, imgUrl);
		} catch (Throwable t) {
			PrintInfoUtil.print("保存截图", t);
		} finally {
			if (capture != null && !capture.isDisposed()) {
				capture.dispose();
			}
		}
		closeShell();
	}

	private void closeShell() {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
