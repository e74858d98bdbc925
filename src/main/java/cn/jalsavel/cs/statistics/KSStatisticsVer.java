/*
 * A modal choice dialog lets the user pick the new or the old version of either the history-record
 * view (versionKind 1) or the statistics view (any other value). The paint listener draws two
 * sprite buttons on a double-buffered composite and stores their rectangles; the mouse listeners
 * hit-test against those rectangles and set the two state fields, then trigger a repaint.
 * Releasing the mouse on a button opens the matching view, records a usage event where the branch
 * does so, saves the choice to config if the checkbox is ticked, and closes the dialog. The title
 * bar and shell size come from one background image.
 */
package cn.jalsavel.cs.statistics;

import cn.jalsavel.constant.JobConstant;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.dao.localImpl.LocalStatisticsImpl;
import cn.jalsavel.enums.PCBuryDotKeys;
import cn.jalsavel.enums.PCNewBuryDotkeys;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class KSStatisticsVer extends KSFrameDialog {
	public KSStatisticsVer(Shell parShell, int versionKind) {
		super(parShell);
		this.versionKind = versionKind;
	}

	/**
	 * Decides the title, the button labels and which view, event and config key each button uses;
	 * 1 means history records.
	 */
	private int versionKind;

	// 新版本按钮选中状态
	// 0:未选中 1:默认/移过 2:按下
	private int newVersionState = 1;
	// 新版本按钮
	private Rectangle newVersionBounds;
	// 旧版本按钮选中状态
	// 0:未选中 1:默认/移过 2:按下
	private int oldVersionState;
	// 旧版本按钮
	private Rectangle oldVersionBounds;
	/**
	 * Surface on which both buttons are painted by hand. Double buffering stops flicker, since
	 * every mouse move triggers a redraw.
	 */
	private Composite choiceArea;

	/**
	 * Its selection is read only on mouse-up, and decides whether the chosen version is written to
	 * config.
	 */
	private Button dontRemindButton;
	
	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(versionKind == 1 ? "选择历史记录版本" : "选择数据统计版本");
		
		choiceArea = new Composite(parent, SWT.DOUBLE_BUFFERED);
		choiceArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		choiceArea.setBackground(swtResources.getColor(R.color_white));

		Composite bottomArea = new Composite(parent, SWT.NONE);
		bottomArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = frameUtil.createGridLayout(3);
		layout.marginBottom = 5;
		bottomArea.setLayout(layout);
		bottomArea.setBackground(swtResources.getColor(R.color_white));
		bottomArea.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createLabel(bottomArea).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dontRemindButton = projectGuiUtil.createButton(bottomArea, SWT.CHECK, "下次打开不再提示（可在个人设置切换新/旧版）",null);
		dontRemindButton.setData(new GridData(GridData.CENTER, GridData.FILL, true, false));
		projectGuiUtil.createLabel(bottomArea).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Listeners go on after dontRemindButton exists, because the mouse-up handler reads it.
		attachListeners();
	}

	private void attachListeners() {
		choiceArea.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Rectangle r = ((Composite) e.widget).getClientArea();
				Image bgImage = swtResources.getImage(R.statics_selBtn);

				Rectangle bound = bgImage.getBounds();

				// The image holds three equal frames side by side, indexed by the state value. For
				// a 300-pixel-wide image each frame is 100 pixels, so state 2 draws source x 200.
				int width = bound.width / 3;
				int height = bound.height;
				int x = (r.width - width) / 2;
				int y = 34;

				GC gc = e.gc;
				
				gc.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));

				// 绘制新版
				gc.drawImage(bgImage, newVersionState * width, 0, width, height, x, y, width, height);
				// Bounds exist only after the first paint, so every mouse handler checks for null
				// first. Later paints update them in place, keeping them in step with a resized
				// client area.
				if (newVersionBounds == null) {
					newVersionBounds = new Rectangle(x, y, width, height);
				} else {
					newVersionBounds.x = x;
					newVersionBounds.y = y;
					newVersionBounds.width = width;
					newVersionBounds.height = height;
				}
				
				Color color = swtResources.getColor(R.color_black81);
				if (newVersionState == 0) {
					gc.setForeground(color);
				} else {
					gc.setForeground(swtResources.getColor(R.color_white));
				}
				String newLabel = versionKind == 1 ? "新版记录查询" : "新版数据统计";
				Point newStringBound = gc.textExtent(newLabel);
				// Centres the label. For a 100x40 button and an 80x16 label, the text starts 10
				// pixels right and 12 pixels down from the button's corner.
				int textX = x + (newVersionBounds.width - newStringBound.x) / 2;
				int textY = y + (newVersionBounds.height - newStringBound.y) / 2;
				gc.drawString(newLabel, textX, textY, true);
				
				// The old-version button sits 10 pixels below the new one, in the same column.
				y = y + newVersionBounds.height + 10;

				// 绘制旧版
				gc.drawImage(bgImage, oldVersionState * width, 0, width, height, x, y, width, height);
				if (oldVersionBounds == null) {
					oldVersionBounds = new Rectangle(x, y, width, height);
				} else {
					oldVersionBounds.x = x;
					oldVersionBounds.y = y;
					oldVersionBounds.width = width;
					oldVersionBounds.height = height;
				}
				if (oldVersionState == 0) {
					gc.setForeground(color);
				} else {
					gc.setForeground(swtResources.getColor(R.color_white));
				}
				String oldLabel = versionKind == 1 ? "旧版记录查询" : "旧版数据统计";
				Point oldStringBound = gc.textExtent(oldLabel);
				textX = x + (oldVersionBounds.width - oldStringBound.x) / 2;
				textY = y + (oldVersionBounds.height - oldStringBound.y) / 2 - 1;
				gc.drawString(oldLabel, textX, textY, true);
			}
		});

		choiceArea.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				// States reset before the hit test, so after any release the new button shows its
				// default frame and the old one is unselected.
				newVersionState = 1;
				oldVersionState = 0;
				boolean checked = dontRemindButton.getSelection();
				if (newVersionBounds != null && newVersionBounds.contains(p)) {
					MainCtrl mainCtrl = MainCtrl.getInstance();
					if (versionKind == 1) {
						MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openHistoryBrowser("dialogRecord");
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_NEWVERSION.name(),
								PCBuryDotKeys.HISTORY_NEWVERSION.label(), "1");
						if (checked) {
							// Config stores "1" for the new version and "2" for the old; the
							// statistics branches use a separate key.
							myDao.updateConfigValue("a_history_v", "1");
						}
					} else {
						mainCtrl.openCoreBrowser("webVersion2016_cslogin", JobConstant.KSTabButton.statis.name());
						if (checked) {
							myDao.updateConfigValue("a_statisical_v", "1");
						}
						LocalStatisticsImpl.getInstance().recordEvent(PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.name(), PCNewBuryDotkeys.OLD_VERSION_WEBCORE_DATA_STAT_OPEN.label(), "1");
					}

					// The redraw is queued before close, so the reset states are what the surface
					// shows while the dialog is still up.
					choiceArea.redraw();
					close();
				} else if (oldVersionBounds != null && oldVersionBounds.contains(p)) {
					if (versionKind == 1) {
						MainCtrl.getInstance().getVisitorHistoryRecordCtrl().showOldVersionHistory();
						if (checked) {
							myDao.updateConfigValue("a_history_v", "2");
						}
						LocalStatisticsImpl.getInstance().recordEvent(PCBuryDotKeys.HISTORY_OLDVERSION.name(),
								PCBuryDotKeys.HISTORY_OLDVERSION.label(), "1");
					} else {
						KSStatistics2016.openStatistics(KSStatisticsVer.this.getFrameShell().getDisplay(), "semresult");
						if (checked) {
							myDao.updateConfigValue("a_statisical_v", "2");
						}
					}

					choiceArea.redraw();
					close();
				} else {
					choiceArea.redraw();
				}
			}

			// A press on a button shows its pressed frame and clears the other. A press elsewhere
			// leaves both states as they were.
			public void mouseDown(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if (newVersionBounds != null && newVersionBounds.contains(p)) {
					newVersionState = 2;
					oldVersionState = 0;
				} else if (oldVersionBounds != null && oldVersionBounds.contains(p)) {
					oldVersionState = 2;
					newVersionState = 0;
				}
				choiceArea.redraw();
			}
		});

		choiceArea.addMouseTrackListener(new MouseTrackAdapter() {
			// Highlights whichever button the pointer entered over. The mouse-move handler then
			// keeps this up to date.
			public void mouseEnter(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				if (newVersionBounds != null && newVersionBounds.contains(p)) {
					// 选中新版按钮
					newVersionState = 1;
					oldVersionState = 0;
				} else if (oldVersionBounds != null && oldVersionBounds.contains(p)) {
					// 选中旧版按钮
					newVersionState = 0;
					oldVersionState = 1;
				}
				choiceArea.redraw();
			}

			public void mouseExit(MouseEvent e) {
			}
		});

		choiceArea.addMouseMoveListener(new MouseMoveListener() {
			// Remembers the last button under the pointer, so its highlight stays once the pointer
			// leaves both buttons.
			Rectangle lastHovered;
			@Override
			public void mouseMove(MouseEvent e) {
				Point p = new Point(e.x, e.y);
				newVersionState = 0;
				oldVersionState = 0;
				if (newVersionBounds != null && newVersionBounds.contains(p)) {
					// 选中新版按钮
					newVersionState = 1;
					lastHovered = newVersionBounds;
				} else if (oldVersionBounds != null && oldVersionBounds.contains(p)) {
					// 选中旧版按钮
					oldVersionState = 1;
					lastHovered = oldVersionBounds;
				} else {
					// With no hover yet, lastHovered is null and the new button is highlighted.
					// This branch also catches the case where both bounds are still null, since
					// null equals null.
					if(lastHovered == newVersionBounds){
						newVersionState = 1;
					}else if(lastHovered == oldVersionBounds){
						oldVersionState = 1;
					}else{
						newVersionState = 1;
					}
				}
				choiceArea.redraw();
			}
		});

	}

	@Override
	public void setCompactTitle(String shellTitle) {
		if (shellTitle == null) {
			shellTitle = "";
		}
		// Only the close button is kept; max and min are turned off before any title-bar paint.
		showMaxButton = false;
		showMinButton = false;
		titleFont = swtResources.getFont("微软雅黑", FontResources.f11, SWT.BOLD);
		getFrameShell().setText(shellTitle);

		Image barBg = swtResources.getImage(R.statics_selBack);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The bar is exactly as tall as its background image, so the image is neither tiled nor
		// clipped vertically.
		gd.heightHint = barBg.getBounds().height;

		titleBar.setLayoutData(gd);
		titleBar.setBackgroundImage(barBg);
	}

	@Override
	protected void paintTitleBar(PaintEvent e) {
		GC gc = e.gc;
		Composite area = (Composite) e.widget;
		Rectangle r = area.getClientArea();
		Font oldFont = gc.getFont();
		if(titleFont==null){
			titleFont = swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE);
		}
		gc.setFont(titleFont);
		
		int buttonRight = r.width - 5;
		Image closeImg = swtResources.getImage(R.statics_selBack);
		
		// bound.width acts as the right edge of the free space; each caption button drawn moves it
		// left to that button's x.
		Rectangle bound = new Rectangle(r.x, 5, buttonRight, r.height);
		
		if (showCloseButton) {
			closeButtonBounds = drawCaptionButtonAtY(gc, R.main_close, closeButtonState, bound);
			// If the close button is drawn at x 370, the title text may use space only up to 370.
			bound.width = closeButtonBounds.x;
		}
		if (showMaxButton) {
			maxButtonBounds = drawCaptionButton(gc, maximized ? R.main_restore : R.main_max, maxButtonState, bound);
			bound.width = maxButtonBounds.x;
		}
		if (showMinButton) {
		}
		
		int x = 5;
		int y = 7;
		Image icon = getFrameShell().getImage();
		Rectangle tbBounds = titleBar.getClientArea();

		if (icon != null) {
			Rectangle iconBounds = icon.getBounds();
			if (titleCentered) {
				// When the title is centred, the icon is centred vertically in the bar; otherwise
				// it stays at y 7.
				y = (tbBounds.height - iconBounds.height) / 2;
			}
			gc.drawImage(icon, x, y);
			x = x + icon.getBounds().width + 2;
		}

		// labeling
		String text = getFrameShell().getText();
		if (text != null && !"".equals(text)) {
			gc.setForeground(swtResources.getColor(R.color_white));
			Point extent = gc.textExtent(text);

			if (titleCentered) {
				y = (tbBounds.height - extent.y) / 2;
			}
			
			// Room for the title is whatever lies between the icon (or the 5-pixel margin) and the
			// leftmost caption button.
			int availableRight = bound.width - x;
			// truncateText trims the title to the width remaining left of the caption buttons.
			gc.drawString(frameUtil.truncateText(gc, text, availableRight), x, y, true);
		}
		// The caller's font is restored so later drawing on the same GC is not affected by the
		// title font.
		gc.setFont(oldFont);
	}

	@Override
	public void initShellLayout(Shell shell) {
		// The shell is as wide as the title background image and a fixed 290 pixels tall, enough
		// for both buttons and the checkbox row.
		shell.setSize(swtResources.getImage(R.statics_selBack).getBounds().width, 290);
	}
}
