/*
 * Base dialog for code-generation popups: a subclass builds its body in createContentsCode, and
 * this class supplies shared widget builders (status buttons, a title bar with position and
 * language, alignment rows, link and icon-selection rows, a preview pane). Rows are wired through
 * widget data keys "value", "curSelected", "class" and "name", which shared mouse listeners read
 * to open a preview window, drill into a link through the controller, or load a preview image.
 * Images are fetched on background Jobs, pushed to the UI thread with Display.asyncExec and cached
 * by URL in imageCache. Link, template and big-image clicks call getCurCtrl or getCurCodeShell, so
 * setCurCtrl and setCurCodeShell need to run before the user can click.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.MainCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProjectGuiUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SWTUtil.MouseClickListener;
import cn.jalsavel.frame.view.KSPromptDialog;
import cn.jalsavel.frame.view.KSPublicDialog;
import cn.jalsavel.frame.view.KSScrollComposite;
import cn.jalsavel.web.form.generatecode2.BaseAdvIcon;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 生成代码的弹窗父类
 *
 */
public abstract class GenerateCodePopup extends KSPublicDialog {
	/**
	 * 滚动面板关联的字符串
	 */
	public final static String SCROLL = "scroll";

	/**
	 * 当前控制器
	 */
	private GenerateCodeCtrl curCtrl;
	/**
	 * 当前界面
	 */
	private GenerateCodeShell curCodeShell;

	/**
	 * Read by createTitlePanel, so a subclass must set it to false before that call to leave out
	 * the language label and combo.
	 */
	protected boolean showLanguage = true; //是否显示语言
	/**
	 * Created only when showLanguage is true; addImgSelListener appends its selected value to icon
	 * URLs only while it exists and is not disposed.
	 */
	protected Combo language;
	//当前位置
	CLabel curPosition;
	String[] positions;
	protected ImageViewer previewArea;// 添加预览区域
	/**
	 * Refreshed after a loading or preview image is shown, in addition to any scroll stored on the
	 * viewer under SCROLL.
	 */
	protected KSScrollComposite scoll;
	/**
	 * Maps a trimmed image URL to a two-element array {ImageData[] frames, Integer repeat count}.
	 * It is written from background Job threads, and only successful loads are stored, so a failed
	 * URL is fetched again on the next preview.
	 */
	private Map<String, Object[]> imageCache = new ConcurrentHashMap<String, Object[]>();
	/**
	 * Created on first use and then shared by every control of its kind; each handler reads
	 * per-control data from e.widget, so one instance serves every row.
	 */
	private MouseListener previewListener;
	private MouseListener linkListener;
	private MouseListener imageSelListener;
	private ModifyListener modifyListener;
	protected Combo hAlign, vAlign;

	private static String ALIGN_SIZE_KEY = "alignSize";
	/**
	 * Static, so one listener is shared by every instance of every subclass; the Text to toggle is
	 * looked up on the event's own combo under ALIGN_SIZE_KEY.
	 */
	private static SelectionListener alignSelListener;

	public GenerateCodePopup(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Hides the base dialog's progress area and buttons and gives a fixed-size window without a
	 * maximise button.
	 */
	@Override
	public void setShow() {
		showProgress = false;
		showButtons = false;
		setShowMaxButton(false);
		setResizable(false);
	}

	/**
	 * The subclass content sits in a one-column grid that fills the dialog, and the base progress
	 * and button area is added after it, so it lays out below.
	 */
	@Override
	public void createCenter(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(KSUtil.createGridLayout(1));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		createContentsCode(content);
		addProgressBarAndButton(parent);
	}

	public abstract void createContentsCode(Composite parent);

	/**
	 * Passing null makes the three-argument form use its default 43x19 size.
	 */
	protected CLabel createStatusButton(Composite parent, String textName) {
		return createStatusButton(parent, textName, null);
	}

	/**
	 * Builds an image button with three backgrounds: movin_peg at rest, movin_pegenter on hover,
	 * movin_pegdown while pressed. A click calls mouseUpStr with the resource key, not the
	 * translated text, so subclasses match on keys. A caller's GridData is changed in place: its
	 * horizontalAlignment is always forced to CENTER.
	 */
	protected CLabel createStatusButton(Composite parent, final String textName, GridData g) {
		CLabel but = new CLabel(parent, SWT.CENTER);
		if(g == null){
			g = new GridData(43, 19);
		}
		g.horizontalAlignment = SWT.CENTER;
		but.setLayoutData(g);
		but.setBackgroundImage(rm.getImage("movin_peg.png"));
		but.setText(bc.getString(textName));
		MouseClickListener listener = new SWTUtil.MouseClickListener() {
			@Override
			public void onClick(MouseEvent e) {
				mouseUpStr(textName);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(rm.getImage("movin_pegdown.png"));
			}
		};
		MouseTrackAdapter adapter = new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(rm.getImage("movin_peg.png"));
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(rm.getImage("movin_pegenter.png"));
			}
		};
		but.addMouseListener(listener);
		but.addMouseTrackListener(adapter);
		return but;
	}

	/**
	 * Same pattern as createStatusButton, but the layout size is taken from the bounds of
	 * passintoset.png so the label matches its background. Hover and press share one highlight
	 * image, and exit restores the cached rest image B.
	 */
	protected CLabel addIntoSet(Composite parent, final String textName) {
		CLabel but = new CLabel(parent, SWT.CENTER);
		final Image B = rm.getImage("passintoset.png");
		GridData gd = new GridData(B.getBounds().width, B.getBounds().height);
		gd.horizontalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace = true;
		but.setLayoutData(gd);
		but.setBackgroundImage(B);
		but.setText(bc.getString(textName));
		MouseClickListener listener = new SWTUtil.MouseClickListener() {
			@Override
			public void onClick(MouseEvent e) {
				mouseUpStr(textName);
			}

			@Override
			public void mouseDown(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(rm.getImage("passintosetenter.png"));
			}
		};
		MouseTrackAdapter adapter = new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(B);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				((CLabel) e.getSource()).setBackgroundImage(rm.getImage("passintosetenter.png"));
			}
		};
		but.addMouseListener(listener);
		but.addMouseTrackListener(adapter);
		return but;
	}

	/**
	 * n counts the controls actually added, so numColumns ends up equal to that count rather than
	 * the initial 5. With showLanguage true: label, position, language label, combo and
	 * placeholder give 5; with it false, 3. curPosition shows the label text until setCurPosition
	 * replaces it.
	 */
	public void createTitlePanel(Composite content) {
		Composite group = new Composite(content, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 38;
		group.setLayoutData(gridData);
		group.setBackgroundImage(rm.getImage("code_title2.png"));
		group.setBackgroundMode(SWT.INHERIT_FORCE);
		int n = 0;
		GridLayout gridLayout = new GridLayout(5, false);
		gridLayout.marginLeft = 15;
		group.setLayout(gridLayout);
		Label position = ProjectGuiUtil.createLabel(group, bc.getString("CODE_NOWPLACE") + "：");
		n++;
		gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		position.setLayoutData(gridData);
		curPosition = ProjectGuiUtil.createCLabel(group, bc.getString("CODE_NOWPLACE") + "：");
		curPosition.setForeground(rm.getColor("#727070"));
		gridData = new GridData(GridData.FILL_BOTH);
		curPosition.setLayoutData(gridData);
		n++;

		// 是否显示语言
		if (this.showLanguage) {
			ProjectGuiUtil.createLabel(group, bc.getString("BASE_LANGUAGE") + "：").setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
			n++;
			// 语言下拉框
			language = KSUtil.createLanguageCombo(group, null);
			language.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
			n++;
		}

		ProjectGuiUtil.createPlaceholder(group, 17);
		n++;

		gridLayout.numColumns = n;

	}

	/**
	 * The band's height is the height of invite_style.png. The right-aligned link opens url
	 * through MainCtrl with the current code shell as owner, so that shell has to be set before
	 * the user clicks.
	 */
	protected void createDesignsketch(Composite parent, final String descKey, final String url) {
		Composite designsketch = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Image gif = rm.getImage("invite_style.png");
		gridData.heightHint = gif.getBounds().height;
		designsketch.setLayoutData(gridData);
		designsketch.setBackgroundImage(gif);
		designsketch.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 15;
		designsketch.setLayout(gridLayout);

		CLabel answerprompt = ProjectGuiUtil.createCLabel(designsketch, bc.getString(descKey));
		gridData = new GridData(SWT.FILL, GridData.CENTER, true, true);
		answerprompt.setLayoutData(gridData);
		answerprompt.setImage(rm.getImage("base_prompt.gif"));
		CLabel clickImage = ProjectGuiUtil.createStyledCLabel(designsketch, bc.getString("BAR_CLICKIMAGE"), SWT.RIGHT);
		clickImage.addMouseListener(new SWTUtil.MouseClickListener() {
			@Override
			public void onClick(MouseEvent e) {
				//点击查看大图
				MainCtrl.getInstance().showBigImage(url, getCurCodeShell());
			}
		});
	}

	/**
	 * 设置当前位置
	 */
	public void setCurPosition(String[] curPosition) {
		// Null entries are skipped. For example, {"A", null, "C"} becomes "A > C" and {"A", "B"}
		// becomes "A > B".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < curPosition.length; i++) {
			if (curPosition[i] != null) {
				if (i > 0) {
					sb.append(" > ");
				}
				sb.append(curPosition[i]);
			}
		}
		this.curPosition.setText(sb.toString());
	}

	/**
	 * The row spans two columns of the parent grid. The label is returned so the caller can
	 * restyle it or change its text later.
	 */
	protected Label addTitleItem(Composite parent, String titleKey) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(KSUtil.createGridLayout(2));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		Label label = ProjectGuiUtil.createPlainLabel(composite, bc.getString(titleKey));
		label.setFont(rm.getFont("b10"));
		ProjectGuiUtil.createImageLabel(composite).setImage(rm.getImage("guiset_photoplace.png"));
		return label;
	}

	/**
	 * Returns {alignment combo, padding text} in that order; callers read them by index.
	 */
	protected Control[] addPhotoItem(Composite parent, String id) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = KSUtil.createGridLayout(4);
		gridLayout.horizontalSpacing = 5;
		gridLayout.marginLeft = 25;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		ProjectGuiUtil.createItemLabel(composite, bc.getString(id) + "：" + bc.getString("CODE_DISTANCE"));
		Combo align = ProjectGuiUtil.createAlignCombo(composite);
		Text picPadding = ProjectGuiUtil.createNumberText(composite, 4);
		ProjectGuiUtil.createPlainLabel(composite, bc.getString("CODE_PIXEL"));// px
		return new Control[] { align, picPadding };
	}

	/**
	 * 创建关闭，图文版，文字版按钮导航
	 */
	protected Button[] createCloseItem(Composite parent, String cls, String wls) {
		return createCloseItem(parent, cls, wls, null);
	}

	/**
	 * Returns {close/delete button, second button}, where the second is null when wls is null.
	 * With a non-empty advId, the second button is enabled only when the user holds that
	 * permission; otherwise createValueAddedPanel adds a purchase prompt in the third grid column.
	 */
	protected Button[] createCloseItem(Composite parent, String cls, String wls, String advId) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginLeft = 20;
		composite.setLayout(gridLayout);
		Button closeordel = ProjectGuiUtil.createButton(composite, bc.getString(cls), 0x10);
		Button pictextbut = null;
		if (wls != null) {
			pictextbut = ProjectGuiUtil.createButton(composite, bc.getString(wls), 0x10);
			// 添加购买的按钮在这里.
			if (KSUtil.isNotEmpty(advId)) {//需要进行高级版权限验证
				pictextbut.setEnabled(createValueAddedPanel(composite, wls, advId));
			}
		}
		return new Button[] { closeordel, pictextbut };
	}

	/**
	 * Returns {URL Text, select-icon link, preview button}. This three-element shape is what
	 * setupControls needs (length > 2) to wire the preview button and the "class" data.
	 */
	protected Control[] createComonItem(Composite parent, String textKey) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = KSUtil.createGridLayout(4);
		gridLayout.horizontalSpacing = 5;
		gridLayout.marginLeft = 25;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);

		ProjectGuiUtil.createItemLabel(composite, bc.getString(textKey) + "：");

		Text covur = ProjectGuiUtil.createText(composite, 100, new GridData(223, 15), SWT.BORDER);
		CLabel fortext = ProjectGuiUtil.createLinkLabel(composite, bc.getString("CODE_SELECTICON"));// 选择图标
		CLabel phpfortext = createStatusButton(composite, "CODE_PREVIEW");// 预览
		return new Control[] { covur, fortext, phpfortext };
	}

	/**
	 * Returns only {Text, select-template link}, so setupControls wires no preview or modify
	 * listener for this row.
	 */
	protected Control[] createModelItem(Composite parent, String labelName) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = KSUtil.createGridLayout(4);
		gridLayout.horizontalSpacing = 5;
		gridLayout.marginLeft = 25;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		ProjectGuiUtil.createItemLabel(composite, bc.getString(labelName) + "：");
		Text pichoveropen = ProjectGuiUtil.createText(composite, 500, new GridData(223, 15), SWT.BORDER);
		CLabel picText = ProjectGuiUtil.createLinkLabel(composite, bc.getString("CODE_SELMODEL"));//选择模板
		return new Control[] { pichoveropen, picText };
	}

	/**
	 * 添加过滤按钮事件监听
	 */
	protected void addButtonLisener(final Label filterLb) {
		// Treats the label as a toggle whose state is the Boolean stored under "value"; the caller
		// must store an initial Boolean before any mouse event. Each state has its own press,
		// hover and rest image. onClick shows the rest image for the new state (true becomes false
		// and shows hiccup_gray), matching what mouseExit shows later.
		filterLb.addMouseListener(new SWTUtil.MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				Boolean value = (Boolean) filterLb.getData("value");
				if (value) {
					filterLb.setImage(rm.getImage("filter_down.png"));
				} else {
					filterLb.setImage(rm.getImage("hiccup_down.png"));
				}
			}

			@Override
			public void onClick(MouseEvent e) {
				Boolean value = (Boolean) filterLb.getData("value");
				if (value) {
					filterLb.setImage(rm.getImage("hiccup_gray.png"));
				} else {
					filterLb.setImage(rm.getImage("hiccup_filter.png"));
				}
				filterLb.setData("value", !value);
			}
		});
		filterLb.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				Boolean value = (Boolean) filterLb.getData("value");
				if (value) {
					filterLb.setImage(rm.getImage("filter_enter.png"));
				} else {
					filterLb.setImage(rm.getImage("hiccup_enter.png"));
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				Boolean value = (Boolean) filterLb.getData("value");
				if (value) {
					filterLb.setImage(rm.getImage("hiccup_filter.png"));
				} else {
					filterLb.setImage(rm.getImage("hiccup_gray.png"));
				}
			}
		});
	}

	/*创建预览图片等一些共用的东西*/
	protected Object[] createPublicRight(Composite parent) {
		// Returns {scroll, image viewer, set-template label, header composite}; callers cast the
		// entries by index. The parent's white background is forced onto all children through
		// INHERIT_FORCE.
		parent.setBackground(rm.getColor("#FFFFFF"));
		parent.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setBackgroundImage(rm.getImage("movin_rightbak.png"));

		Composite imgcomposite = new Composite(parent, SWT.NONE);
		imgcomposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		imgcomposite.setLayout(new FillLayout());
		KSScrollComposite scroll = new KSScrollComposite(imgcomposite);
		Composite c = scroll.getContentComposite();

		c.setLayout(new GridLayout());
		final ImageViewer previewArea = new ImageViewer(c, SWT.NONE);
		previewArea.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
		CLabel phptemplate = addIntoSet(parent, "CODE_SETTEMPLATE");
		return new Object[] { scroll, previewArea, phptemplate, composite };
	}

	/**
	 * 添加预览事件监听
	 */
	protected void addPreviewListener(final Control previewLb) {
		// On mouse down the listener reads the URL Text that setupControls stored under the
		// control's "value", trims it and previews into the previewArea field. It does nothing if
		// that viewer is absent or disposed, or if the Text is missing or disposed.
		if (previewListener == null) {
			previewListener = new SWTUtil.MouseClickListener() {
				public void mouseDown(MouseEvent e) {
					if (previewArea == null || previewArea.isDisposed()) {
						return;
					}
					Text url = (Text) e.widget.getData("value");
					PrintInfoUtil.print("previewListener:" + url);
					if (url == null || url.isDisposed()) {
						return;
					}
					String urlStr = StringUtils.trimToNull(url.getText());
					previewImg(urlStr, previewArea);
				}
			};
		}
		previewLb.addMouseListener(previewListener);
	}

	/**
	 * 图片预览
	 */
	protected void previewImg(final String img, final ImageViewer previewArea) {
		// Blank input or the string "0" is ignored. The Job checks the cache first. On a miss it
		// shows the loading image, opens the URL, decodes all frames and closes the stream in
		// finally. On failure it clears the viewer on the UI thread.
		final String img2 = StringUtils.trimToNull(img);
		if (img2 == null || img2.equals("0") || previewArea == null || previewArea.isDisposed()) {
			return;
		}
		Job job = new Job("previewImg") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Object[] os = null;
					if (imageCache != null) {
						os = imageCache.get(img2);
					}
					if (os == null) {
						showLoading2(previewArea);
						ImageLoader loader = new ImageLoader();
						try {
							InputStream in = new URL(img2).openStream();
							ImageData[] temp;
							try {
								temp = loader.load(in);
							} finally {
								in.close();
							}
							if (temp != null && temp.length > 0) {
								os = new Object[] { temp, loader.repeatCount };
							}
						} catch (Exception e) {
							PrintInfoUtil.printException(e);
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									//预览失败
									if (previewArea == null || previewArea.isDisposed()) {
										return;
									}
									previewArea.setImageData((ImageData) null);
								}
							});
						}
					}
					// os is still null here when the download failed or decoded no frames, so
					// nothing is shown or cached.
					if (os == null || os.length < 2) {
						return Status.OK_STATUS;
					}
					final ImageData[] datas = (ImageData[]) os[0];
					final Integer loop = (Integer) os[1];
					//预览成功
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								if (previewArea == null || previewArea.isDisposed()) {
									return;
								}
								// A single frame is set as a still image; more frames play as an
								// animation using the loader's repeat count.
								if (datas.length == 1) {
									previewArea.setImageData(datas[0]);
								} else {
									previewArea.setAnimation(datas, loop);
								}
								// Both the scroll stored on the viewer and the field scroll are
								// resized so their scrollbars fit the new image size.
								KSScrollComposite ks = (KSScrollComposite) previewArea.getData(SCROLL);
								if (ks != null) {
									ks.refreshSize();
								}
								if (scoll != null) {
									scoll.refreshSize();
								}
							} catch (Exception e) {
								PrintInfoUtil.printException(e);
							}

						}
					});
					if (imageCache == null) {
						imageCache = new HashMap<String, Object[]>();
					}
					// The entry is stored after the display runnable is queued, so repeat previews
					// of the same URL skip the network.
					imageCache.put(img2, os);
				} catch (Exception e) {
					PrintInfoUtil.printException(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Runs on the Job thread and reads loading.gif from the application directory; if the file is
	 * missing it returns and the previous image stays. Its display runnable is posted before the
	 * preview result, so the loaded image replaces the spinner.
	 */
	private void showLoading2(final ImageViewer previewArea) {
		Object[] os = null;
		if (imageCache == null) {
			imageCache = new HashMap<String, Object[]>();
		} else {
			os = imageCache.get("images/icons/loading.gif");
		}
		if (os == null) {
			String path = FileUtil.getAppPath() + "\\" + "images/icons/loading.gif";
			File file = new File(path);
			if (!file.exists() || !file.isFile()) {
				return;
			}

			ImageLoader loader = new ImageLoader();
			ImageData[] temp = loader.load(path);
			os = new Object[] { temp, loader.repeatCount };

		}
		if (os != null) {
			final ImageData[] datas = (ImageData[]) os[0];
			final Integer loop = (Integer) os[1];
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					PrintInfoUtil.print("showLoading(final ImageViewer previewArea)");
					if (datas.length == 1) {
						previewArea.setImageData(datas[0]);
					} else {
						previewArea.setAnimation(datas, loop);
					}
					KSScrollComposite ks = (KSScrollComposite) previewArea.getData(SCROLL);
					if (ks != null) {
						ks.refreshSize();
					}
					if (scoll != null) {
						scoll.refreshSize();
					}
				}
			});
		}
	}

	/**
	 * 添加图片链接事件
	 */
	protected void addImgSelListener(final Control imgSelLb) {
		// The URL is built in a local copy, so repeated clicks never pile parameters onto the
		// stored "value". "?" or "&" is chosen by whether a query already exists: "icons" becomes
		// "icons?languageType=2", and "icons?x=1" becomes "icons?x=1&languageType=2". The preview
		// window writes its choice into the Text stored under "curSelected".
		if (imageSelListener == null) {
			imageSelListener = new SWTUtil.MouseClickListener() {
				public void mouseDown(MouseEvent e) {
					// 打开预览窗口，在其中选中图片

					String img = (String) e.widget.getData("value");
					if (img == null) {
						return;
					}

					if (language != null && !language.isDisposed()) {
						if (img.indexOf("?") != -1) {
							img += "&languageType=" + SWTUtil.getSelectedValue(language);
						} else {
							img += "?languageType=" + SWTUtil.getSelectedValue(language);
						}
					}

					GenerateCodePreview codePreview = new GenerateCodePreview(getShell());
					codePreview.setTarget((Text) e.widget.getData("curSelected"), img);
					codePreview.showPreview();
				}
			};
		}

		imgSelLb.addMouseListener(imageSelListener);
	}

	/**
	 * 进入下级
	 */
	protected void addLinkListener(final Control urlLb) {
		// Passes the stored URL, this popup and the target Text to the controller, which opens the
		// next level of settings.
		if (linkListener == null) {
			linkListener = new SWTUtil.MouseClickListener() {
				public void mouseDown(MouseEvent e) {
					String img = (String) e.widget.getData("value");
					if (img == null) {
						return;
					}
					//当前界面，url，图片设置界面
					getCurCtrl().openLink(img, GenerateCodePopup.this, (Text) e.widget.getData("curSelected"));
				}
			};
		}
		urlLb.addMouseListener(linkListener);
	}

	/**
	 * 给模板图标设数据
	 */
	protected void addTemplate(Control[] controls, String name, String img) {
		// Template rows get a disabled Text and the drill-down link listener.
		setupControls(controls, name, img, false);
	}

	/**
	 * 给边框图标设数据
	 */
	protected void addLink(Control[] controls, String name, String img) {
		// Link rows get an editable Text and the image-selection preview listener.
		setupControls(controls, name, img, true);
	}

	/**
	 * Expects controls[0] to be a Text, controls[1] the link label, and optionally controls[2] a
	 * preview control. The Text's "value" starts as "". The link stores the URL and its target
	 * Text. The preview control stores the Text under "value", and the Text stores the preview
	 * control under "class". In editable mode with three controls, controls[0] is cast to Text for
	 * the modify listener.
	 */
	private void setupControls(Control[] controls, String name, String img, boolean enabled) {
		controls[0].setData("name", name);
		controls[0].setData("value", "");
		controls[0].setEnabled(enabled);
		controls[1].setData("value", img);
		controls[1].setData("curSelected", controls[0]);
		if (enabled) {
			addImgSelListener(controls[1]);
		} else {
			addLinkListener(controls[1]);
		}
		if (controls.length > 2) {
			controls[0].setData("class", controls[2]);
			if (enabled) {
				Text urlText = (Text) controls[0];
				urlText.addModifyListener(getModifyListener());
			}
			controls[2].setData("value", controls[0]);
			addPreviewListener(controls[2]);
		}
	}

	/**
	 * Created once and shared; it mirrors typed text into the Text's "value" as a String.
	 */
	private ModifyListener getModifyListener() {
		if (modifyListener == null) {
			modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					Text url = (Text) e.widget;
					url.setData("value", url.getText());
				}
			};
		}
		return modifyListener;
	}

	/**
	 * 显示填充模板的数据
	 */
	protected void showTemplate(Composite content) {
		// Scans only direct children: the first Text is the URL field, the first CLabel is the
		// link label, and the second CLabel is the preview button, after which the scan stops. A
		// null or non-Integer "value" (such as the initial "" or typed text) clears the preview.
		// An Integer is a template icon id, looked up among the templates for the link label's
		// URL.
		if (content == null || !content.getVisible() || content.isDisposed()) {
			return;
		}
		try {
			Text timgUrl = null;
			CLabel label = null;
			CLabel tpreviewBt = null;
			Control[] cs = content.getChildren();
			for (Control c : cs) {
				if (c instanceof Text) {
					if (timgUrl == null) {
						timgUrl = (Text) c;
					}
				} else if (c instanceof CLabel) {
					if (label == null) {
						label = (CLabel) c;
					} else if (tpreviewBt == null) {
						tpreviewBt = (CLabel) c;
						break;
					}
				}
			}
			if (timgUrl == null || label == null) {
				return;
			}
			//当前界面，url，图片设置界面
			Object data = timgUrl.getData("value");
			if (data != null) {
				try {

					if (!(data instanceof Integer)) {
						//设置空的图片
						if (previewArea != null) {
							previewArea.setImageData((ImageData) null);
						}
						return;
					}
					final Integer tid = (Integer) data;
					Object obj = label.getData("value");
					if (obj == null) {
						return;
					}
					List<BaseAdvIcon> icons = getCurCtrl().getTemplates((String) obj);
					// Templates already held by the controller are applied at once; otherwise they
					// are loaded on a Job and applied on the UI thread.
					if (icons != null) {
						applyIcons(icons, tpreviewBt, tid, timgUrl);
					} else {
						final String tv = (String) obj;
						final CLabel tpreviewBt1 = tpreviewBt;
						final Text timgUrl1 = timgUrl;
						//异步实现数据的获取
						Job job = new Job("getTemplates") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try {
									final List<BaseAdvIcon> icons = getCurCtrl().loadTemplates(tv);
									if (icons != null) {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												applyIcons(icons, tpreviewBt1, tid, timgUrl1);
											}
										});
									}

								} catch (Exception e1) {
									PrintInfoUtil.printException(e1);
									KSPromptDialog.openError(getShellKs(), e1);
								}
								return Status.OK_STATUS;
							}
						};
						job.schedule();
					}
				} catch (Exception e) {
					PrintInfoUtil.printException(e);
				}
			} else {
				//设置空的图片
				if (previewArea != null) {
					previewArea.setImageData((ImageData) null);
				}
			}

		} catch (Exception e) {
			PrintInfoUtil.printError("获取模板链接显示", e);
		}
	}

	/**
	 * 如果版本不是高级版，创建和显示增值服务
	 * 
	 * @return 当前是高级版返回true，其他返回false
	 */
	protected boolean createValueAddedPanel(Composite parent, String textName, final String id) {
		//验证当前的用户是否拥有指定的id
		if (LocalSourceCtrl.getInstance().getUserInfo().hasPermission(id)) {
			// When the user holds permission id, nothing is added and true is returned. Otherwise
			// a red notice and a buy link that opens MainCtrl.showBuy for the same id are added,
			// and false is returned.
			return true;
		}

		final Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = KSUtil.createGridLayout(2);
		gridLayout.horizontalSpacing = 5;
		panel.setLayout(gridLayout);
		Label buyLb = ProjectGuiUtil.createPlainLabel(panel, bc.getString("BASE_THISBUY"));
		buyLb.setForeground(rm.getColor("#FF0000"));

		CLabel buy = ProjectGuiUtil.createLinkLabel(panel, bc.getString("BASE_BUY"));
		buy.addMouseListener(new SWTUtil.MouseClickListener() {
			@Override
			public void onClick(MouseEvent e) {
				MainCtrl.getInstance().showBuy(panel, id);
			}
		});
		return false;
	}

	/**
	 * Sets the URL Text to the preview source of each icon whose id equals tid, so with duplicates
	 * the last match wins and with no match the text is unchanged. The synthetic MouseDown on the
	 * preview button makes its preview listener load the image; SWT builds an Event when null is
	 * passed.
	 */
	private void applyIcons(List<BaseAdvIcon> icons, CLabel tpreviewBt, Integer tid, Text timgUrl) {
		for (BaseAdvIcon icon : icons) {
			if (tid.equals(icon.getIconId())) {
				timgUrl.setText(icon.getPreImgSrc());
			}
		}
		if (tpreviewBt != null) {
			tpreviewBt.notifyListeners(SWT.MouseDown, null);
		}

	}

	/**
	 * 图片事件 mouseUp响应函数 子类实现
	 */
	public void mouseUpStr(String text) {

	}

	/**
	 * 设置调用该窗口的控制器
	 */
	public GenerateCodePopup setCurCtrl(GenerateCodeCtrl ctrl) {
		// Returns this so setCurCtrl and setCurCodeShell can be chained when the popup is created.
		this.curCtrl = ctrl;
		return this;
	}

	/**
	 * 设置当前main界面
	 */
	public GenerateCodePopup setCurCodeShell(GenerateCodeShell codeShell) {
		this.curCodeShell = codeShell;
		return this;
	}

	public GenerateCodeCtrl getCurCtrl() {
		return curCtrl;
	}

	public GenerateCodeShell getCurCodeShell() {
		return curCodeShell;
	}

	/**
	 * Does nothing if either argument is null. The Text is stored on the combo so the shared
	 * listener can find it. Selecting the entry whose value equals Integer 1 disables the Text,
	 * and any other entry enables it.
	 */
	protected void addAlignListenter(Combo halign, Text alignSize) {
		if (halign == null || alignSize == null) {
			return;
		}
		halign.setData(ALIGN_SIZE_KEY, alignSize);
		if (alignSelListener == null) {
			alignSelListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Combo source = (Combo) e.widget;
					Text text = (Text) source.getData(ALIGN_SIZE_KEY);
					if (text != null) {
						text.setEnabled(!Integer.valueOf(1).equals(SWTUtil.getSelectedValue(source)));
					}
				}
			};
		}
		halign.addSelectionListener(alignSelListener);
	}
}
