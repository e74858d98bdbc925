/*
 * Abstract SWT dialog base for code-generation popups. Subclasses build the body in fillContent,
 * and this class supplies factory methods for title bars, peg-style labels, option rows, radio
 * pairs and a preview area, plus the listeners that tie them together. Rows are wired through
 * widget data keys: bindControls links a text field to a link label and an optional preview label,
 * and a click on the preview label hands the text's URL to loadPreview. Image loading runs in
 * Eclipse Jobs, fetches off the UI thread, caches decoded frames by URL in a shared map and pushes
 * widget changes back through Display.asyncExec. The controller and shell must be injected through
 * the setters before navigation or template lookups are used.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.BaseAdvIcon;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 代码生成基类。
 */
public abstract class GenerateCodePopup extends KSFrameDialog{

	/**
	 * Data key under which an ImageViewer keeps its own KSScrollComposite, so loading a new image
	 * can refresh that scroller's layout.
	 */
	public static final String scrollKey = "scroll";

	private GenerateCodeCtrl codeCtrl;
	private GenerateCodeShell codeShell;

	/**
	 * Read once in createInnerContent: true gives an ok/default/cancel status bar and false the
	 * default bar, so it must be set before the content is created.
	 */
	protected boolean okCancelMode = false;

	/**
	 * When false, createTitleBar adds no language label or combo, and languageCombo stays null.
	 */
	protected boolean languageSelectable = true;

	/**
	 * Null unless the title bar was built with languageSelectable; addCodeOpenListener appends its
	 * value to preview URLs only when it exists and is not disposed.
	 */
	protected Combo languageCombo;

	/**
	 * Set by createTitleBar; updateNavigation writes the breadcrumb into it, so the title bar must
	 * exist before navigation is updated.
	 */
	CLabel nowPlaceLabel;

	String pathParts[];

	/**
	 * Once createPreviewArea sets this, loadPreview shows each loaded image as an HTML page in
	 * this browser instead of drawing the frames in the ImageViewer.
	 */
	protected Browser previewBrowser;

	/**
	 * Target of the shared preview listener and of the clears in updateTemplatePreview; while it
	 * is null or disposed, preview clicks do nothing.
	 */
	protected ImageViewer previewViewer;

	/**
	 * Refreshed after the preview viewer becomes visible or gets a new image, so the scrolled area
	 * picks up the new size.
	 */
	protected KSScrollComposite scrollComposite;

	/**
	 * Maps an image URL to {ImageData[] frames, repeat count}; synchronized because entries are
	 * read and written from background Jobs.
	 */
	private Map<String, Object[]> imageCache = Collections.synchronizedMap(new HashMap<String, Object[]>());

	/**
	 * Each listener is created lazily once and shared by every control it is added to; it reads
	 * its target from the clicked widget's data, not from captured state.
	 */
	private MouseListener previewListener, templateListener, codePreviewListener;

	/**
	 * Shared by all editable text fields bound on this dialog; it keeps each field's "value" data
	 * equal to its trimmed text.
	 */
	private ModifyListener textModifyListener;

	public GenerateCodePopup(Shell parent) {
		super(parent);
	}

	@Override
	public void createInnerContent(Composite parent) {
		// The content panel is added first, so the button bar is laid out below whatever
		// fillContent puts in it.
		Composite contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setLayout(frameUtil.createGridLayout(1));
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		fillContent(contentPanel);

		if (okCancelMode) {
			createStatusButtonBar(parent, Messages.base_ok, Messages.base_default, Messages.base_cancel);
		} else {
			createDefaultButtonBar(parent);
		}
	}

	/**
	 * Called from createInnerContent with a one-column grid panel that fills the dialog;
	 * subclasses add all their widgets here.
	 */
	public abstract void fillContent(Composite parent);

	protected CLabel createDefaultPegLabel(Composite parent, String labelText) {
		return createPegLabel(parent, labelText, null);
	}

	/**
	 * Uses a 43x19 default size only when no layout data is given; given layout data is changed in
	 * place to centre horizontally. The background shows the down image on mouse down and the
	 * enter image on hover, and returns to the normal image on exit. A full click reports the
	 * label text through onItemClicked.
	 */
	protected CLabel createPegLabel(Composite parent, final String text, GridData layoutData) {
		CLabel label = projectGuiUtil.createCLabel(parent, SWT.CENTER);
		if (layoutData == null) {
			layoutData = new GridData(43, 19);
		}
		layoutData.horizontalAlignment = SWT.CENTER;
		label.setLayoutData(layoutData);
		label.setBackgroundImage(swtResources.getImage(R.code_peg));
		label.setText(text);
		MouseClickListener clickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent event) {
				onItemClicked(text);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.code_pegdown));
			}
		};
		MouseTrackAdapter trackListener = new MouseTrackAdapter() {
			public void mouseExit(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.code_peg));
			}

			public void mouseEnter(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.code_pegenter));
			}
		};
		label.addMouseListener(clickListener);
		label.addMouseTrackListener(trackListener);
		return label;
	}

	/**
	 * Assumes KSArrowBtn already carries GridData as its layout data, because that data is cast
	 * and adjusted rather than replaced. A click reports headText through onItemClicked.
	 */
	protected KSArrowBtn createArrowButton(Composite parent, final String headText) {
		KSArrowBtn widget = new KSArrowBtn(parent, SWT.CENTER);
		widget.setLabel(headText);
		widget.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				onItemClicked(headText);
			}
		});
		GridData gridData = (GridData) widget.getLayoutData();
		gridData.grabExcessVerticalSpace = false;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.CENTER;
		return widget;
	}

	public Composite createTitleBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 38;
		bar.setLayoutData(gridData);
		bar.setBackgroundImage(swtResources.getImage(R.code_title2));
		bar.setBackgroundMode(SWT.INHERIT_FORCE);
		// Counts the widgets added so numColumns puts them in one row: 4 without language
		// selection (two labels plus the two-column filler) and 6 with it.
		int columns = 0;
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginLeft = 15;
		bar.setLayout(gridLayout);
		Label nowPlaceLabel1 = projectGuiUtil.createLabel(bar, SWT.NONE, Messages.code_nowplace + "：");
		nowPlaceLabel1.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		columns++;

		this.nowPlaceLabel = projectGuiUtil.createCLabel(bar, SWT.NONE, Messages.code_nowplace + "：");
		nowPlaceLabel.setForeground(swtResources.getColor(R.color_gray72));
		nowPlaceLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		columns++;

		if (this.languageSelectable) {
			projectGuiUtil.createLabel(bar, SWT.NONE, Messages.base_language + "：").setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
			columns++;
			this.languageCombo = frameUtil.createLanguageCombo(bar, null);
			languageCombo.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
			columns++;
		}

		// fills two columns of the title bar
		frameUtil.createGridLabel(bar, 17);
		columns++;
		columns++;
		gridLayout.numColumns = columns;
		return bar;
	}

	/**
	 * The bar's height hint comes from its background image, so the bar matches the image height.
	 * The right-hand link opens clickUrl through MainCtrl in the code shell.
	 */
	protected void createPromptBar(Composite parent, String text, final String clickUrl) {
		Composite bar = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Image backImage = this.swtResources.getImage(R.invite_style);
		gridData.heightHint = backImage.getBounds().height;
		bar.setLayoutData(gridData);
		bar.setBackgroundImage(backImage);
		bar.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 15;
		bar.setLayout(gridLayout);
		CLabel label = projectGuiUtil.createCLabel(bar, text, R.base_promptGif);
		label.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		CLabel labelLink = projectGuiUtil.createCLabelLink(bar, SWT.RIGHT, Messages.bar_clickimage, null);
		labelLink.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				MainCtrl.getInstance().openPreview(clickUrl, getCodeShell());
			}
		});
	}

	/**
	 * Builds "tab > part > part", skips null parts and adds separators only between written parts.
	 * Example: tab "Ads" with parts {"Banner", null, "Style"} gives "Ads > Banner > Style"; if
	 * every part is null the text ends in "Ads > ". Needs codeShell and nowPlaceLabel to be set.
	 */
	public void updateNavigation(String[] parts) {
		StringBuilder pathBuilder = new StringBuilder(codeShell.getCurrentTab()).append(" > ");
		int partsStart = pathBuilder.length();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				if (pathBuilder.length() > partsStart) {
					pathBuilder.append(" > ");
				}
				pathBuilder.append(parts[i]);
			}
		}
		this.nowPlaceLabel.setText(pathBuilder.toString());
	}

	/**
	 * The header row spans two columns of the parent grid and shows a bold label beside an image;
	 * only the label is returned.
	 */
	protected Label createSectionHeader(Composite parent, String labelText) {
		Composite headRow = new Composite(parent, SWT.NONE);
		headRow.setLayout(frameUtil.createGridLayout(2));
		GridData headGd = new GridData(GridData.FILL_HORIZONTAL);
		headGd.horizontalSpan = 2;
		headRow.setLayoutData(headGd);
		Label headLabel = projectGuiUtil.createLabel(headRow, SWT.NONE, labelText);
		headLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		CLabel dash = projectGuiUtil.createCLabel(headRow);
		dash.setImage(swtResources.getImage(R.code_photoplace));
		return headLabel;
	}

	/**
	 * Builds a four-column row: caption, type combo, a digits-only text with a 40-pixel width
	 * hint, and a unit label. The combo and the text are returned in that order, matching the
	 * arguments bindComboToText takes.
	 */
	protected Control[] createDistanceRow(Composite parent, String typeLabel) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout rowGl = frameUtil.createGridLayout(4);
		rowGl.horizontalSpacing = 5;
		rowGl.marginLeft = 25;
		row.setLayout(rowGl);
		GridData rowGd = new GridData(GridData.FILL_HORIZONTAL);
		rowGd.horizontalSpan = 2;
		row.setLayoutData(rowGd);
		projectGuiUtil.createRightLabel(row, typeLabel + "：" + Messages.code_distance);
		Combo typeCombo = projectGuiUtil.createCombo(row);
		Text alignText = projectGuiUtil.createText(row, SWT.BORDER, 4, null);
		alignText.setBackground(swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(alignText, 4);
		alignText.setLayoutData(new GridData(40, -1));
		projectGuiUtil.createLabel(row, SWT.NONE, Messages.code_pixel);
		return new Control[] { typeCombo, alignText };
	}

	protected Button[] createButtonPair(Composite parent, String button1Text, String button2Text) {
		return createRadioButtons(parent, button1Text, button2Text, null);
	}

	/**
	 * The second element is null when button2Text is null. With an itemCode, checkPurchased may
	 * add a notice and buy link as the row's third cell, and its result enables or disables the
	 * second radio.
	 */
	protected Button[] createRadioButtons(Composite parent, String button1Text, String button2Text, String itemCode) {
		Composite buttonRow = new Composite(parent, SWT.NONE);
		GridData rowGd = new GridData(GridData.FILL_HORIZONTAL);
		rowGd.horizontalSpan = 2;
		buttonRow.setLayoutData(rowGd);
		GridLayout rowGl = new GridLayout(3, false);
		rowGl.marginLeft = 20;
		buttonRow.setLayout(rowGl);
		Button allButton = projectGuiUtil.createButton(buttonRow, SWT.RADIO, button1Text, null);
		Button curButton = null;
		if (button2Text != null) {
			curButton = projectGuiUtil.createButton(buttonRow, SWT.RADIO, button2Text, null);
			if (KSUtil.isNotEmpty(itemCode)) {
				// 检查是否已经购买。
				boolean checkPurchased = checkPurchased(buttonRow, button2Text, itemCode);
				curButton.setEnabled(checkPurchased);
			}
		}
		return new Button[] { allButton, curButton };
	}

	/**
	 * Returns {text, select link, preview label} in the order bindControls expects, so binding the
	 * row also wires the preview click.
	 */
	protected Control[] createIconRow(Composite parent, String advType) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout rowGl = frameUtil.createGridLayout(4);
		rowGl.horizontalSpacing = 5;
		rowGl.marginLeft = 25;
		row.setLayout(rowGl);
		GridData rowGd = new GridData(GridData.FILL_HORIZONTAL);
		rowGd.horizontalSpan = 2;
		row.setLayoutData(rowGd);
		projectGuiUtil.createRightLabel(row, advType + "：");
		Text mediaText = projectGuiUtil.createText(row, SWT.BORDER, 100, null);
		mediaText.setLayoutData(new GridData(223, 15));
		mediaText.setBackground(swtResources.getColor(R.color_white));
		CLabel textLabel = projectGuiUtil.createCLabelLink(row, SWT.NONE, Messages.code_selecticon, null);

		CLabel previewLabel = createDefaultPegLabel(row, Messages.code_preview);

		return new Control[] { mediaText, textLabel, previewLabel };
	}

	/**
	 * Like createIconRow but with a different length argument and no preview label, so
	 * bindControls gets two controls and adds no preview listener.
	 */
	protected Control[] createModelRow(Composite parent, String advType) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayout rowGl = frameUtil.createGridLayout(4);
		rowGl.horizontalSpacing = 5;
		rowGl.marginLeft = 25;
		row.setLayout(rowGl);
		GridData rowGd = new GridData(GridData.FILL_HORIZONTAL);
		rowGd.horizontalSpan = 2;
		row.setLayoutData(rowGd);
		projectGuiUtil.createRightLabel(row, advType + "：");
		Text mediaText = projectGuiUtil.createText(row, SWT.BORDER, 500, null);
		mediaText.setLayoutData(new GridData(223, 15));
		mediaText.setBackground(swtResources.getColor(R.color_white));
		CLabel textLabel = projectGuiUtil.createCLabelLink(row, SWT.NONE, Messages.code_selmodel, null);
		return new Control[] { mediaText, textLabel };
	}

	/**
	 * Requires the label's "value" data to hold a Boolean before any mouse event, because each
	 * handler unboxes it. Press, enter, exit and click each pick one of two images by the current
	 * flag, so the picture follows the stored state.
	 */
	protected void makeFilterToggle(final Label filterLabel) {
		filterLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				boolean filterable = (Boolean) filterLabel.getData("value");
				if (filterable) {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filterDown));
				} else {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_down));
				}
			}

			@Override
			public void mouseClick(MouseEvent e) {
				boolean filterable = (Boolean) filterLabel.getData("value");
				if (filterable) {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
				} else {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
				}
				// The flag flips only after the image was chosen from the old value, so a click on
				// a true flag shows the gray image and stores false.
				filterLabel.setData("value", !filterable);
			}
		});
		filterLabel.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				boolean filterable = (Boolean) filterLabel.getData("value");
				if (filterable) {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filterEnter));
				} else {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_enter));
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				boolean filterable = (Boolean) filterLabel.getData("value");
				if (filterable) {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
				} else {
					filterLabel.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
				}
			}

		});
	}

	/**
	 * 创建预览widget元素
	 * 
	 * @return Object[0]:scrollComposite, Object[1]:previewArea,Object[2]:settemplate,Object[3]:rightPanel
	 */
	protected Object[] createPreviewArea(Composite content) {
		// White background is forced onto children. The left panel holds both an ImageViewer and a
		// hidden Browser, and because previewBrowser is assigned here, later loadPreview calls
		// take the browser path.
		content.setBackground(swtResources.getColor(R.color_white));
		content.setBackgroundMode(SWT.INHERIT_FORCE);
		Composite rightPanel = new Composite(content, SWT.NONE);
		rightPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rightPanel.setBackgroundImage(swtResources.getImage(R.code_rightbak));

		Composite leftPanel = new KsEnableVisiblePanel(content, SWT.NONE);
		leftPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftPanel.setLayout(new GridLayout());
		final ImageViewer imgViewer = new ImageViewer(leftPanel, SWT.NONE);
		imgViewer.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		this.previewBrowser = new Browser(leftPanel, SWT.NONE);
		this.previewBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.previewBrowser.setVisible(false);

		KSArrowBtn setTemplate = createArrowButton(content, Messages.code_settemplate);
		// The first element is the current scrollComposite field, which this method does not
		// create, so it may be null.
		return new Object[] { scrollComposite, imgViewer, setTemplate, rightPanel };
	}

	/**
	 * The clicked control's "value" data must be the Text holding the URL, as bindControls sets
	 * it. Whitespace-only text becomes null, and loadPreview then returns without loading.
	 */
	protected void addPreviewListener(Control control) {
		if (previewListener == null) {
			previewListener = new MouseClickListener() {
				@Override
				public void mouseDown(MouseEvent e) {
					if (previewViewer != null && !previewViewer.isDisposed()) {
						Text urlText = (Text) e.widget.getData("value");
						PrintInfoUtil.print("previewListener:" + urlText);
						if (urlText != null && !urlText.isDisposed()) {
							String url = StringUtils.trimToNull(urlText.getText().trim());
							showPreview(url, previewViewer);
						}
					}
				}
			};
		}
		control.addMouseListener(previewListener);
	}

	protected void showPreview(String url, ImageViewer imgViewer) {
		loadPreview(url, imgViewer, null);
	}

	/**
	 * Returns at once for a null or blank URL, the literal "0", or a missing or disposed viewer.
	 * Otherwise it makes the viewer visible and schedules a Job that takes frames from imageCache
	 * or downloads them, then updates the widgets on the UI thread. runnable runs on the UI thread
	 * just before the image is shown; if it throws, that update is dropped.
	 */
	protected void loadPreview(String url, final ImageViewer imgViewer, final Runnable runnable) {
		url = StringUtils.trimToNull(url);
		if (url == null || url.equals("0") || imgViewer == null || imgViewer.isDisposed()) {
			return;
		}
		try {
			// The viewer is shown and laid out before the Job starts, so the loading indicator has
			// a visible place to appear.
			if (imgViewer != null && !imgViewer.isDisposed() && !imgViewer.getVisible()) {
				imgViewer.setVisible(true);
				imgViewer.getParent().layout();

				if (scrollComposite != null) {
					scrollComposite.refreshLayout();
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("显示预览框", e);
		}
		final String formatUrl = url;
		Job reqJob = new Job("previewImg") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object[] cacheData = null;
					if (imageCache != null) {
						cacheData = imageCache.get(formatUrl);
					}
					// The loading indicator is shown and the URL fetched only on a cache miss; a
					// cached URL is displayed without network access.
					if (cacheData == null) {
						showLoadingIndicator(imgViewer);
						ImageLoader loader = new ImageLoader();
						try {
							InputStream in = new URL(formatUrl).openStream();
							ImageData[] imgDatas;
							try {
								imgDatas = loader.load(in);
							} finally {
								in.close();
							}
							if (imgDatas != null && imgDatas.length > 0) {
								cacheData = new Object[] { imgDatas, loader.repeatCount };
							}
						} catch (Exception e) {
							PrintInfoUtil.print(e);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (imgViewer != null && !imgViewer.isDisposed()) {
										imgViewer.setImage((ImageData) null);
									}
								}
							});
						}
					}
					// A stream that decodes to no frames also ends here, and whatever the viewer
					// shows stays in place.
					if (cacheData == null || cacheData.length < 2) {
						return Status.OK_STATUS;
					}
					final ImageData[] imgDatas = (ImageData[]) cacheData[0];
					final Integer repeatCount = NumberUtils.object2Integer(cacheData[1]);
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							try {
								if (imgViewer != null && !imgViewer.isDisposed()) {
									try {
										if (runnable != null) {
											runnable.run();
										}
									} catch (Exception e) {
										return;
									}
									// Clearing the "loading" flag marks that the indicator set by
									// showLoadingIndicator has been replaced.
									imgViewer.setData("loading", null);
									if (previewBrowser != null) {
										imgViewer.setVisible(false);
										StringBuffer html = new StringBuffer();
										html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" style=\"height: 100%; width: 100%;\">");
										html.append(" <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head>");
										html.append("<body style=\"height: 100%; width: 100%; margin: 0px;\">");
										// The URL is HTML-escaped before going into the src
										// attribute, so quotes or angle brackets in it do not end
										// the attribute. In this branch the browser loads the
										// image itself from the URL, and the decoded frames only
										// go to the cache.
										html.append("<table style=\"width:100%;height:100%; text-align:center;vertical-align:middle;\"><tr><td><img src=\"").append(StringEscapeUtils.escapeHtml(formatUrl));
										html.append("\" align=\"center\" style=\"border:0px;\"/></td></tr></table>");
										html.append("</body></html>");
										previewBrowser.setText(html.toString());
										previewBrowser.setVisible(true);
										previewBrowser.getParent().layout();
									} else {
										// A single frame is set as a still image; several frames
										// go to setImages with the GIF repeat count so the viewer
										// can animate them.
										if (imgDatas.length == 1) {
											imgViewer.setImage(imgDatas[0]);
										} else {
											imgViewer.setImages(imgDatas, repeatCount);
										}
									}

									// Both the viewer's own scroller, if tagged under scrollKey,
									// and the shared scrollComposite are refreshed, because the
									// image size may have changed.
									KSScrollComposite scroll = (KSScrollComposite) imgViewer.getData(scrollKey);
									if (scroll != null) {
										scroll.refreshLayout();
									}

									if (scrollComposite != null) {
										scrollComposite.refreshLayout();
									}
								}
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					});
					// Entries are stored only after the UI update has been queued and are never
					// removed.
					imageCache.put(formatUrl, cacheData);
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		reqJob.schedule();
	}

	/**
	 * Runs on the Job thread: the file check and GIF decode happen there, and only the widget
	 * update goes to the UI thread. It looks in imageCache under the loading image key before
	 * reading the file.
	 */
	private void showLoadingIndicator(final ImageViewer imgViewer) {
		if (imgViewer == null || imgViewer.isDisposed()) {
			return;
		}
		Object[] cacheData = null;
		if (imageCache == null) {
			imageCache = new HashMap<String, Object[]>();
		} else {
			cacheData = imageCache.get(R.base_loading);
		}
		if (cacheData == null) {
			// The path is built under the application folder. If the
			// file is missing, no indicator is shown and the preview load still goes ahead.
			String gifPath = FileUtil.getAppPath() + "/" + this.swtResources.getImagePath(R.base_loading);
			File file = new File(gifPath);
			if (!file.exists() || !file.isFile()) {
				return;
			}
			ImageLoader loader = new ImageLoader();
			ImageData[] imgDatas = loader.load(gifPath);
			cacheData = new Object[] { imgDatas, loader.repeatCount };
		}
		if (cacheData != null) {
			final ImageData[] imgDatas = (ImageData[]) cacheData[0];
			final Integer repeatCount = NumberUtils.object2Integer(cacheData[1]);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (imgViewer.isDisposed()) {
						return;
					}
					PrintInfoUtil.print("showLoading(final ImageViewer previewArea)");
					if (imgDatas.length == 1) {
						imgViewer.setImage(imgDatas[0]);
					} else {
						imgViewer.setImages(imgDatas, repeatCount);
					}
					KSScrollComposite scroll = (KSScrollComposite) imgViewer.getData(scrollKey);
					if (scroll != null) {
						scroll.refreshLayout();
					}

					if (scrollComposite != null) {
						scrollComposite.refreshLayout();
					}
					// Marks the viewer as showing the indicator; loadPreview clears this flag when
					// the real image arrives.
					imgViewer.setData("loading", true);
				}
			});
		}
	}

	/**
	 * The clicked control's "value" data is the base URL, and its "curSelected" data is the bound
	 * Text. With a language combo present, the combo value is appended as languageType, using "&"
	 * if the URL already has a query: "gen.do" becomes "gen.do?languageType=<value>" and
	 * "gen.do?a=1" becomes "gen.do?a=1&languageType=<value>". Each click opens a new
	 * GenerateCodePreview dialog.
	 */
	protected void addCodeOpenListener(Control control) {
		if (codePreviewListener == null) {
			codePreviewListener = new MouseClickListener() {
				@Override
				public void mouseDown(MouseEvent e) {
					String cxoUrl = (String) e.widget.getData("value");
					if (cxoUrl == null) {
						return;
					}
					if (languageCombo != null && !languageCombo.isDisposed()) {
						if (cxoUrl.indexOf("?") != -1) {
							cxoUrl += "&languageType=" + SWTUtil.getComboValue(languageCombo);
						} else {
							cxoUrl += "?languageType=" + SWTUtil.getComboValue(languageCombo);
						}
					}
					GenerateCodePreview preview = new GenerateCodePreview(getShell());
					preview.bindDefaultImage((Text) e.widget.getData("curSelected"), cxoUrl);
					preview.centerShellIfValid(preview);
					preview.open();
				}
			};
		}
		control.addMouseListener(codePreviewListener);
	}

	/**
	 * Reads the template class code from the clicked control's "value" data and lets the
	 * controller show templates for the bound Text; a control without that data is ignored.
	 * Requires setCodeCtrl to have been called.
	 */
	protected void addTemplateSelectListener(Control control) {
		if (templateListener == null) {
			templateListener = new MouseClickListener() {
				@Override
				public void mouseDown(MouseEvent e) {
					String templateClassCode = (String) e.widget.getData("value");
					if (templateClassCode == null) {
						return;
					}
					getCodeCtrl().showTemplates(templateClassCode, GenerateCodePopup.this, (Text) e.widget.getData("curSelected"));
				}
			};
		}
		control.addMouseListener(templateListener);
	}

	/**
	 * 文本类型的编辑选择类控件
	 */
	protected void bindTextControls(Control[] controls, String selName, String codeClassCode) {
		bindControls(controls, selName, codeClassCode, false);
	}

	protected void bindEditableControls(Control[] controls, String selName, String codeClassCode) {
		bindControls(controls, selName, codeClassCode, true);
	}

	/**
	 * controls[0] must be the Text, controls[1] the link label and, when present, controls[2] the
	 * preview label. The text starts with an empty "value" and is enabled only in editable mode.
	 * The link opens a code preview when editable and a template list otherwise. With a preview
	 * label, the text and the label reference each other through "class" and "value" data, and
	 * only editable texts track their typed contents.
	 */
	private void bindControls(Control[] controls, String selName, String codeClassCode, boolean editable) {
		controls[0].setData("name", selName);
		controls[0].setData("value", "");
		controls[0].setEnabled(editable);
		controls[1].setData("value", codeClassCode);
		controls[1].setData("curSelected", controls[0]);
		if (editable) {
			addCodeOpenListener(controls[1]);
		} else {
			addTemplateSelectListener(controls[1]);
		}
		if (controls.length > 2) {
			controls[0].setData("class", controls[2]);
			if (editable) {
				((Text) controls[0]).addModifyListener(getTextModifyListener());
			}
			controls[2].setData("value", controls[0]);
			addPreviewListener(controls[2]);
		}
	}

	/**
	 * Creates the listener on first use and returns the same instance afterwards.
	 */
	private ModifyListener getTextModifyListener() {
		if (textModifyListener == null) {
			textModifyListener = new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					Text widget = (Text) e.widget;
					widget.setData("value", widget.getText().trim());
				}
			};
		}
		return textModifyListener;
	}

	/**
	 * Does nothing for a null, disposed or hidden panel. It takes the panel's first Text and first
	 * two CLabels, in child order, as template field, select link and preview label. An Integer
	 * "value" on the text is treated as a template id and resolved against the templates for the
	 * link's code. Any other non-null value, or no value, clears previewViewer.
	 */
	protected void updateTemplatePreview(Composite panel) {
		if (panel == null || panel.isDisposed() || !panel.getVisible()) {
			return;
		}
		try {
			Text templateText = null;
			CLabel selLabel = null, previewLabel = null;
			for (Control child : panel.getChildren()) {
				if (child instanceof Text) {
					if (templateText == null) {
						templateText = (Text) child;
					}
				} else if (child instanceof CLabel) {
					if (selLabel == null) {
						selLabel = (CLabel) child;
					} else if (previewLabel == null) {
						previewLabel = (CLabel) child;
						break;
					}
				}
			}
			if (templateText != null && selLabel != null) {
				Object templateObj = templateText.getData("value");
				if (templateObj == null) {
					if (previewViewer != null) {
						previewViewer.setImage((ImageData) null);
					}
					return;
				}
				try {
					if (templateObj instanceof Integer) {
						final Integer templateId = NumberUtils.object2Integer(templateObj);
						Object cacheCode = selLabel.getData("value");
						if (cacheCode != null) {
							// Cached templates are applied at once on the UI thread. Otherwise the
							// query runs in a background Job and the result is applied through
							// asyncExec; errors in the Job are printed and shown in a prompt
							// dialog.
							List<BaseAdvIcon> templates = getCodeCtrl().getCachedTemplates((String) cacheCode);
							if (templates != null) {
								fillPreviewFromIcons(templates, previewLabel, templateId, templateText);
							} else {
								final String reqCacheCode = (String) cacheCode;
								final CLabel finalPreviewLabel = previewLabel;
								final Text finalTemplateText = templateText;
								Job reqJob = new Job("getTemplates") {
									@Override
									protected IStatus run(IProgressMonitor monitor) {
										try {
											final List<BaseAdvIcon> templates = getCodeCtrl().queryTemplates(reqCacheCode);
											if (templates != null) {
												Display.getDefault().asyncExec(new Runnable() {
													@Override
													public void run() {
														fillPreviewFromIcons(templates, finalPreviewLabel, templateId, finalTemplateText);
													}
												});
											}
										} catch (Exception e) {
											PrintInfoUtil.print(e);
											KSPromptDialog.showException(getFrameShell(), e);
										}
										return Status.OK_STATUS;
									}
								};
								reqJob.schedule();
							}
						}
					} else {
						if (previewViewer != null) {
							previewViewer.setImage((ImageData) null);
						}
					}

				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		} catch (Exception e) {
			PrintInfoUtil.print("获取模板链接显示", e);
		}
	}

	/**
	 * Returns true without adding widgets when the memory service's isVisitorBlocked reports true
	 * for itemCode. Otherwise it adds a red notice and a buy link to buttonRow and returns false,
	 * so the caller disables the radio. The link opens the business link for itemCode when
	 * clicked.
	 */
	protected boolean checkPurchased(final Composite buttonRow, String button2Text, final String itemCode) {
		if (LocalSourceCtrl.getInstance().getMemoryService().isVisitorBlocked(itemCode)) {
			return true;
		}
		final Composite composite = new Composite(buttonRow, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.horizontalSpacing = 5;
		composite.setLayout(layout);
		Label label = projectGuiUtil.createLabel(composite, SWT.NONE, Messages.base_thisbuy);
		label.setForeground(swtResources.getColor(R.color_red));
		CLabel link = projectGuiUtil.createCLabelLink(composite, 0, Messages.base_buy, null);
		link.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				MainCtrl.getInstance().openBusinessLink(composite, itemCode);
			}
		});
		return false;
	}

	/**
	 * Each icon whose id equals templateId writes its preview image source into the text, so with
	 * duplicate ids the last match wins. The synthetic MouseDown on the preview label then runs
	 * the listener from addPreviewListener, which loads the new URL.
	 */
	private void fillPreviewFromIcons(List<BaseAdvIcon> icons, CLabel previewLabel, Integer templateId, Text templateText) {
		for (BaseAdvIcon icon : icons) {
			if (templateId.equals(icon.getIconId())) {
				templateText.setText(icon.getPreImgSrc());
			}
		}
		if (previewLabel != null) {
			previewLabel.notifyListeners(SWT.MouseDown, null);
		}
	}

	private static String alignSizeKey = "alignSize";

	/**
	 * Static, so one listener instance is shared by all combos in every popup; it finds its Text
	 * through the combo's data instead of a captured field.
	 */
	private static SelectionListener comboSelectionListener;

	/**
	 * Does nothing if either argument is null. When the combo's value equals Integer 1 the text is
	 * disabled, and any other value enables it. The state changes only on selection events, not at
	 * bind time.
	 */
	protected void bindComboToText(final Combo alignSelection, Text alignSize) {
		if (alignSelection == null || alignSize == null) {
			return;
		}
		alignSelection.setData(alignSizeKey, alignSize);
		if (comboSelectionListener == null) {
			comboSelectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Combo combo = (Combo) e.widget;
					Text alignSize = (Text) combo.getData(alignSizeKey);
					if (alignSize != null) {
						alignSize.setEnabled(!Integer.valueOf(1).equals(SWTUtil.getComboValue(combo)));
					}
				}
			};
		}
		alignSelection.addSelectionListener(comboSelectionListener);
	}

	/**
	 * Hook called with a peg label's text on click or with an arrow button's label; it does
	 * nothing here.
	 */
	public void onItemClicked(String text) {

	}

	/**
	 * WIDTH becomes the width hint of a column that fills vertically.
	 */
	protected Composite[] createScrollPanel(Composite parent, String advType, int WIDTH) {
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = WIDTH;
		return createScrollPanelWithLayout(parent, advType, gridData);
	}

	/**
	 * Builds content > wrap > KSScrollComposite > ImageViewer and tags the viewer with its
	 * scroller under scrollKey, so image loads refresh that scroller. Returns {viewer, outer
	 * content}.
	 */
	protected Composite[] createScrollPanelWithLayout(Composite parent, String advType, GridData gridData) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(gridData);
		GridLayout contentGl = frameUtil.createGridLayout(1);
		contentGl.verticalSpacing = 5;
		content.setLayout(contentGl);
		content.setBackground(swtResources.getColor(R.color_white));
		content.setBackgroundMode(SWT.INHERIT_FORCE);
		Composite wrap = new Composite(content, SWT.NONE);
		wrap.setLayoutData(new GridData(GridData.FILL_BOTH));
		wrap.setLayout(new FillLayout());
		KSScrollComposite scroll = new KSScrollComposite(wrap);
		Composite menuGroup = scroll.getContent();
		menuGroup.setLayout(frameUtil.createGridLayout(1));
		ImageViewer imgViewer = new ImageViewer(menuGroup, SWT.NONE);
		GridData viewerGd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		viewerGd.grabExcessHorizontalSpace = true;
		imgViewer.setLayoutData(viewerGd);
		imgViewer.setData(scrollKey, scroll);
		return new Composite[] { imgViewer, content };
	}

	/**
	 * Returns this so the setters can be chained after construction.
	 */
	public GenerateCodePopup setCodeCtrl(GenerateCodeCtrl codeCtrl) {
		this.codeCtrl = codeCtrl;
		return this;
	}

	public GenerateCodePopup setCodeShell(GenerateCodeShell codeShell) {
		this.codeShell = codeShell;
		return this;
	}

	public GenerateCodeCtrl getCodeCtrl() {
		return codeCtrl;
	}

	public GenerateCodeShell getCodeShell() {
		return codeShell;
	}

	protected Combo templateCombo;

	protected Combo typeCombo;

}
