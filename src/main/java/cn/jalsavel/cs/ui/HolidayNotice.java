/*
 * Shows an image file as a borderless, centered popup shaped like the image, and closes it on any
 * mouse press or key press. The constructor loads and scales the image before attaching the
 * listeners, and the dispose listener frees the image when the shell goes away.
 */
package cn.jalsavel.cs.ui;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceInterface;

import java.io.FileInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HolidayNotice extends Shell implements ResourceInterface {

	private Image image;

	public HolidayNotice(Shell parent, String imgPath) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM | SWT.TOOL);
		loadScaledImage(imgPath);
		addListeners();
	}

	/**
	 * Fits the image within 800 by 800 while keeping its aspect ratio, using the larger of the two
	 * shrink factors. A 1600 by 1000 image gives factors 2 and 1.25, so both sides are divided by
	 * 2, giving 800 by 500; an image within bounds keeps factor 1 and its size. On failure the
	 * error is printed and the shell gets no image, region or size.
	 */
	private void loadScaledImage(String imgPath) {
		try (FileInputStream in = new FileInputStream(imgPath)) {
			ImageData imageData = new ImageData(in);
			double mul = 1.0d;
			double mulWidth = 1.0d;
			double mulHeight = 1.0d;
			if (imageData.width > 800) {
				mulWidth = imageData.width * 1.0 / 800;
			}
			if (imageData.height > 800) {
				mulHeight = imageData.height * 1.0 / 800;
			}
			mul = mulWidth >= mulHeight ? mulWidth : mulHeight;
			imageData = imageData.scaledTo((int)Math.floor((imageData.width / mul)), (int)Math.floor(imageData.height / mul));
			image = new Image(Display.getDefault(), imageData);
			setBackgroundImage(image);
			// The region cut from the image makes the window follow the image outline instead of a
			// rectangle.
			setRegion(KSUtil.getRegion(image));
			setSize(imageData.width, imageData.height);
			frameUtil.centerShell(this);
		} catch (Exception e) {
			PrintInfoUtil.print("节假日通知", e);
		}
	}

	private void addListeners() {
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Images hold native resources that SWT does not release by itself, so the image
				// is disposed together with the shell.
				if (image != null) {
					image.dispose();
					image = null;
				}
			}
		});

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});

		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				close();
			}
		});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
