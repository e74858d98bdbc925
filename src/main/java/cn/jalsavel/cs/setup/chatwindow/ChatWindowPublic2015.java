/*
 * Builds and runs the settings panel for the chat window's shared options: a site and language bar
 * above a scrolling column of sections for the public name, an optional company logo, assisted
 * naming, text colors, evaluation, out-of-hours messages and an optional transport protocol
 * choice. initData fetches a CwAllCommCfgForm from the server, and applyConfig pushes its values
 * into the widgets by name. applyConfig also picks the site and language entry stored in the
 * siteLangForm field, cloning or copying entries into the loaded form when needed. saveFormToBean
 * reads the widgets back into both cfgForm and siteLangForm, and the color swatches' backgrounds
 * supply the color values. Scrolling and prepareLayout mark one section as active and show or hide
 * the top bar. The logo image is loaded in a background Job and swapped on the UI thread.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.setup.personset.inside.PersonHeadPortrait;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cw.CwAllCommCfgForm;
import cn.jalsavel.web.form.cw.CwAllCommSiteLangCfgForm;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Fields used here but not declared here, such as container, frameUtil, projectGuiUtil,
 * swtResources, clientSet and stateKey, come from AntiClientPanel or its ancestors. Helper calls
 * such as createButton, createSectionHeader, setChanged and isChanged come from the same place.
 */
public class ChatWindowPublic2015 extends AntiClientPanel {

	/**
	 * autoAssignCtrl is assigned only after super returns. initUi and initData dereference it, so
	 * they need it set before they run.
	 */
	public ChatWindowPublic2015(Composite parent, int style, AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	/**
	 * Fills the transport protocol section with a bold caption, three radio buttons and a tip. The
	 * three radios share one widget name and differ only by the KS.VALUE they carry, which is 2, 1
	 * or 0.
	 */
	private void addHttpsPanel(Composite containerHttps) {

		Composite panelHttps = new KsEnableVisiblePanel(containerHttps, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(4);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		panelHttps.setLayout(gl);
		panelHttps.setLayoutData(new GridData(GridData.FILL_BOTH));

		projectGuiUtil.createLabel(panelHttps, SWT.NONE, "传输协议：").setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.BOLD));

		createButton(panelHttps, SWT.RADIO, "cwAdvhttpsNewEnale", "不强制").setData(KS.VALUE, 2);
		createButton(panelHttps, SWT.RADIO, "cwAdvhttpsNewEnale", "强制https").setData(KS.VALUE, 1);
		createButton(panelHttps, SWT.RADIO, "cwAdvhttpsNewEnale", "强制http").setData(KS.VALUE, 0);

		// The tip spans all four grid columns, so it sits on its own row under the caption and the
		// three radios.
		StyledText creteText = projectGuiUtil.createStyledText(panelHttps, Messages.chat_httpstip, SWT.NONE, 1);
		GridData gddate = (GridData) creteText.getLayoutData();
		gddate.horizontalSpan = 4;
		creteText.setLayoutData(gddate);

	}

	/**
	 * Used for server requests, the increment-service check that decides whether the logo section
	 * exists, and the current customer's company id in logo cache paths.
	 */
	private AutoAssignCtrl autoAssignCtrl;
	private Combo siteCombo;
	private Combo languageCombo;
	private Label languageLabel;
	/**
	 * Scrolling wrapper whose content composite becomes the inherited container that setValues and
	 * getValues walk.
	 */
	private KSScrollComposite scrollComposite;
	// 脚本颜色
	private Composite scriptColourPanel;
	// 公共设置
	private Composite publicPanel;
	// 企业标识
	private Composite firmLogoPanel;
	// 协助点名
	private Composite assistDianamePanel;
	// 公共评价
	private Composite evaluatePanel;
	// 站点、语言
	private Composite topBar;
	// 非工作时间
	private Composite leavePanel;
	// https
	private Composite httpsPanel;

	// 公共面板配置对象
	private CwAllCommCfgForm cfgForm;
	// 企业LOGO 头像
	private Image headImage;
	// 站点语言配置
	private CwAllCommSiteLangCfgForm siteLangForm;
	// 非工作时段 是否启用
	private Button leaveEnableButton;
	// 显示企业Logo的Label
	private Label headPortraitLabel;
	// 是否启用企业Logo
	private Button logoEnableButton;
	// 颜色配置色块
	private Label sendMsgColorLabel;
	/**
	 * Each swatch's background color is the value saveFormToBean converts to a hex string and
	 * stores in cfgForm. applyConfig sets these backgrounds from the form.
	 */
	private Label serviceNameColorLabel;
	private Label promptColorLabel;
	private Label visitorMsgColorLabel;
	private Label visitorNameColorLabel;
	// 默认的配置
	private CwAllCommCfgForm defaultCfgForm;

	/**
	 * Steps run in this order: build the top bar and the sections, hook scrolling, pad the bottom,
	 * start loading data, watch for edits, then replace the site combo's Modify listeners with
	 * bindListeners' selection handling.
	 */
	@Override
	public void initUi() {
		this.setLayout(frameUtil.createGridLayout(1));
		{
			// Five columns: a filler label grabs the spare width, which pushes the site and
			// language controls to the right edge.
			topBar = new KsEnableVisiblePanel(this, SWT.NONE);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 30;
			topBar.setLayoutData(gridData);
			topBar.setBackground(swtResources.getColor(R.color_grayf4));
			GridLayout layout = new GridLayout(5, false);
			layout.marginRight = 10;
			topBar.setLayout(layout);

			projectGuiUtil.createLabel(topBar).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			projectGuiUtil.createLabel(topBar, SWT.NONE, Messages.base_site + "：");
			siteCombo = frameUtil.createSiteComboSpan(topBar, 1);
			languageLabel = projectGuiUtil.createLabel(topBar, SWT.NONE, Messages.base_language + "：");
			GridData gd = new GridData();
			gd.horizontalIndent = 20;
			languageLabel.setLayoutData(gd);

			languageCombo = frameUtil.createLanguageCombo(topBar, null);

		}

		{
			// Only vertical scrolling is requested, and the content composite is kept as
			// container.
			scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
			container = scrollComposite.getContent();
			scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout layout = frameUtil.createGridLayout(1);
			layout.marginTop = 10;
			layout.marginLeft = 14;
			layout.marginRight = 14;
			layout.marginBottom = 50;
			layout.verticalSpacing = 30;
			container.setLayout(layout);
			// 滚动面板
			ScrolledComposite scrolledComposite = scrollComposite.getScrolledComposite();

			// The index goes up only for sections that are created. When the logo section is
			// skipped, every later section gets an index one lower.
			int i = 0;
			// 公共设置
			publicPanel = createSectionHeader(container, Messages.chat_publicname, i++);
			addForeignNamePanel(publicPanel);

			// 企业标识
			if (autoAssignCtrl.memoryService.hasService(IncrementServices.AF_PC_ENTLOGO.name())) {
				firmLogoPanel = createSectionHeader(container, Messages.phone_firmlogo, i++);
				addLogoPanel(firmLogoPanel);
			}

			/** 协助点名 **/
			assistDianamePanel = createSectionHeader(container, Messages.chat_assistdianame, i++);
			addDianamePanel(assistDianamePanel);

			// 脚本颜色
			scriptColourPanel = createSectionHeader(container, Messages.chat_scriptcolour, i++);
			// 添加脚本颜色相关组件
			addColorPanel(scriptColourPanel);
			// Gives the color section the state value 2 at start. prepareLayout and onScroll later
			// move the value 2 to the chosen section and set 0 on the rest.
			scriptColourPanel.setData(stateKey, 2);

			// 公共评价
			evaluatePanel = createSectionHeader(container, Messages.chat_publicevaluate, i++);
			addEvaluatePanel(evaluatePanel);

			// 非工作时间 转留言 设置
			leavePanel = createSectionHeader(container, Messages.chat_toleave, i++);
			addLeavePanel(leavePanel);

			// 最后一个面板，用于计算底部留白
			Composite nextComposite = leavePanel;

			// The protocol section is created only when the host is null or does not contain the
			// fixed substring. Otherwise httpsPanel stays null, and the code below and in
			// prepareLayout and onScroll checks for that.
			String bsHost = Httptools.getBsHost();
			if (bsHost == null || !bsHost.contains("vendor-service.example")) {
				// 传输协议
				httpsPanel = createSectionHeader(container, Messages.chat_httpstitle, i++);
				addHttpsPanel(httpsPanel);
				nextComposite = httpsPanel;
			}

			scrolledComposite.getVerticalBar().addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					onScroll(event);
				}
			});

			// 计算底部需要填充空白的高度
			int gap = clientSet.getBounds().height - 180 - nextComposite.computeSize(-1, -1).y;
			// gap is clientSet's height minus 180 minus the last section's preferred height. For
			// example, height 800 with a last section 300 tall gives 320, so a blank composite 320
			// high is added under the last section. When gap is 0 or less, no padding is added.
			if (gap > 0) {
				nextComposite = new Composite(container, SWT.NONE);
				GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
				gridData.heightHint = gap;
				nextComposite.setLayoutData(gridData);
			}

		}

		// initData only starts the server request. Its callback later applies the form and calls
		// setChanged(false).
		initData();
		listenForChanges(container);

		// 移除站点下拉框原有的修改监听
		SWTUtil.removeListener(this.siteCombo, SWT.Modify, siteCombo.getListeners(SWT.Modify));
		// With the site combo's Modify listeners removed on the line above, a site switch reaches
		// this panel only through the selection listener added here.
		bindListeners();

	}

	/**
	 * One SelectionAdapter serves both combos, so a site switch and a language switch go through
	 * the same save-then-reapply path.
	 */
	private void bindListeners() {

		SelectionAdapter siteAction = new SelectionAdapter() {
			// Starts at 0 and is updated only after a save succeeds, so a rejected switch puts the
			// combo back to that index. One field serves both combos, since the same adapter is
			// added to each.
			private int previousIndex;

			@Override
			public void widgetSelected(SelectionEvent event) {
				Widget widget = event.widget;
				if (widget.equals(siteCombo) || widget.equals(languageCombo)) {
					Combo ele = (Combo) widget;
					// When this fires, the combo already shows the new choice, but the widgets and
					// siteLangForm still hold the old site and language. Saving first stores the
					// edits under the old entry before applyConfig picks a new one.
					if (!saveFormToBean()) {
						event.doit = false;
						ele.select(previousIndex);
						return;
					}
					previousIndex = ele.getSelectionIndex();
					// Re-reads the combos, so the entry for the new site and language is chosen
					// and shown.
					applyConfig(cfgForm);
				}
			}
		};

		siteCombo.addSelectionListener(siteAction);
		languageCombo.addSelectionListener(siteAction);

		// headImage is created by setHeadPortrait and outlives the label that shows it, so it is
		// freed when the logo section is disposed. The listener is registered only when that
		// section exists.
		if (firmLogoPanel != null)
			firmLogoPanel.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if (headImage != null && !headImage.isDisposed())
						headImage.dispose();
				}
			});
	}

	/**
	 * Asks the server for this panel type's saved configuration. The result becomes cfgForm, its
	 * values are applied, and the panel is marked unchanged because loaded values are not user
	 * edits.
	 */
	@Override
	public void initData() {
		final Map<String, Object> data = new HashMap<String, Object>();
		data.put("panelType", OcConstant.ClientSetParams.CWALLCOMM.name());
		clientSet.setProgressVisible(true);
		autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", data, new KsCommCommandImpl(clientSet) {
			@Override
			public void onResult(Object retValue) {
				PrintInfoUtil.print("  bean: " + retValue);
				CwAllCommCfgForm cfgForm = (CwAllCommCfgForm) retValue;
				ChatWindowPublic2015.this.cfgForm = cfgForm;
				applyConfig(cfgForm);
				setChanged(false);

			}
		});

	}

	/**
	 * 设置并显示企业Logo
	 */
	public void setHeadPortrait(String fileName) {
		// Does nothing until applyConfig has chosen a siteLangForm, and nothing when the logo
		// section was not built. A null fileName only re-shows the logo the current entry already
		// names.
		if (siteLangForm == null)
			return;
		if (headPortraitLabel != null) {
			// A new file name is stored in the current site and language entry, so the next save
			// sends it with the form.
			if (fileName != null)
				siteLangForm.setCwDiscompanyImg(fileName);

			// 加载图片
			new Job("setHeadProtrait") {
				// Download and decoding run in an Eclipse Job off the UI thread. Every widget
				// change is posted back with Display.asyncExec.
				@SuppressWarnings("restriction")
				protected IStatus run(IProgressMonitor monitor) {
					try {
						String cwDiscompanyImg = siteLangForm.getCwDiscompanyImg();
						// With no logo set, the label shows the built-in placeholder and its
						// KS.VALUE is cleared to "". The set-logo link passes that value as the
						// current path.
						if (KSUtil.isEmpty(cwDiscompanyImg)) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									headPortraitLabel.setData(KS.VALUE, "");
									headPortraitLabel.setImage(swtResources.getImage(R.pcwin_phonelogo));
									headPortraitLabel.redraw();
								}
							});
						} else {
							// The last path segment becomes the local file name. For example,
							// "img/a/logo.png" gives "logo.png", the URL is the file host plus
							// "img/a/logo.png", and the local copy goes to the image directory,
							// then the company id, then "logo.png".
							String[] imgArr = cwDiscompanyImg.split("\\/");
							final String imgName = KSUtil.getString(imgArr[imgArr.length - 1]);
							String imgUrl = Httptools.getFileHost() + cwDiscompanyImg;
							final String realPath = FileUtil.getImagePath() + "/" + autoAssignCtrl.getCurrentCustomer().getBaseCompId() + "/" + imgName;
							// 图片不存在时需要下载
							File imageFile = new File(realPath);
							// A zero-byte cached file is treated as missing and downloaded again
							// by the block below.
							if (imageFile.exists() && imageFile.length() == 0)
								imageFile.delete();
							// An existing cached file is reused without contacting the server.
							if (!imageFile.exists()) {
								FileUtil.createFile(realPath);
								Httptools.getFileFromServer(imgUrl, realPath);
							}

							// 头像
							Image source = swtResources.getImage(new FileInputStream(imageFile));
							// Scales to 55 by 55 to match the label's GridData size and the circle
							// overlay that the label's paint listener draws.
							ImageData imgData = source.getImageData().scaledTo(55, 55);
							// The previous scaled image is disposed on the UI thread once it has
							// been replaced. The source is disposed once it has been copied.
							final Image newImage = new Image(Display.getDefault(), imgData);
							source.dispose();

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// If the label was disposed while the Job ran, the new image
									// is freed here because nothing else will show or dispose it.
									if (headPortraitLabel.isDisposed()) {
										newImage.dispose();
										return;
									}
									// The old image is disposed only after the label has switched
									// to the new one, so the label never holds a disposed image.
									Image oldImage = headImage;
									headImage = newImage;
									headPortraitLabel.setData(KS.VALUE, realPath);
									headPortraitLabel.setImage(headImage);
									headPortraitLabel.redraw();
									if (oldImage != null && !oldImage.isDisposed())
										oldImage.dispose();
								}
							});
						}
					} catch (Throwable t) {
						// Any failure, including a failed download or decode, is only logged. The
						// Job still reports OK and the label keeps its previous image.
						PrintInfoUtil.print("显示头像", t);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/** 应用配置值（到界面） **/
	@SuppressWarnings("unchecked")
	private void applyConfig(CwAllCommCfgForm cfgForm) {
		// Null leave times are filled with the full-day range that the time widgets start with.
		// This changes the passed form, including the cached default form.
		String cwLeaveStartTime = cfgForm.getCwLeaveStartTime();
		String cwLeaveEndTime = cfgForm.getCwLeaveEndTime();
		if (cwLeaveStartTime == null)
			cfgForm.setCwLeaveStartTime("00:00:00");
		if (cwLeaveEndTime == null)
			cfgForm.setCwLeaveEndTime("23:59:59");

		// 赋值顶层参数
		Map<String, Object> values = KSUtil.setBean2Map(cfgForm);

		// 赋值站点语言参数
		Map<String, Object> siteLangValues = null;
		// Without a site and language list, only the top-level values reach the widgets and
		// siteLangForm keeps its previous value.
		List<CwAllCommSiteLangCfgForm> siteLangForms = cfgForm.getCwAllCommSiteLangCfgForms();
		if (siteLangForms != null) {
			Integer curSiteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));
			String curLangType = KSUtil.getString(SWTUtil.getComboValue(languageCombo));
			// The first entry that fits ends the loop. For example, with entries (site 1, "en")
			// and (site 5, "en") and site 5, "en" selected, the first entry is skipped because
			// hasSiteEntry is true, and the second is used directly. With site 7 selected and no
			// site-7 entry, the first entry is cloned as site 7.
			for (CwAllCommSiteLangCfgForm siteLangForm : siteLangForms) {
				Integer siteId = siteLangForm.getSiteId();
				String languageType = siteLangForm.getLanguageType();
				// A language match whose entry has no site id or site id 1 is cloned for the
				// current site, not used directly. It is used only when the list holds no entry
				// for the current site and language.
				if ((siteId == null || siteId == 1) && curLangType != null && curLangType.equals(languageType)
						&& !hasSiteEntry(siteLangForms, curSiteId, curLangType)) {
					List<CwAllCommSiteLangCfgForm> cwAllCommSiteLangCfgForms = this.cfgForm.getCwAllCommSiteLangCfgForms();
					// Removes the entry shown before when it is for the same site and language, so
					// the clone replaces it in the list instead of being added next to it. The list
					// taken here is the loaded form's, even when the argument is the default form.
					if (this.siteLangForm != null && NumberUtils.isEqualsInt(curSiteId, this.siteLangForm.getSiteId())
							&& curLangType.equals(this.siteLangForm.getLanguageType()))
						cwAllCommSiteLangCfgForms.remove(this.siteLangForm);

					try {
						// If cloning throws, nothing is added, siteLangValues stays null, and only
						// the top-level values are applied.
						this.siteLangForm = (CwAllCommSiteLangCfgForm) BeanUtilsBean.getInstance().cloneBean(siteLangForm);
						this.siteLangForm.setSiteId(curSiteId);
						this.siteLangForm.setLanguageType(curLangType);
						cwAllCommSiteLangCfgForms.add(this.siteLangForm);

						// The map comes from the source entry, so it holds the same field values
						// as the clone apart from the site id and language set above.
						siteLangValues = KSUtil.setBean2Map(siteLangForm);

					} catch (Exception e) {
					}
					break;
				} else if (NumberUtils.isEqualsInt(curSiteId, siteId) && curLangType != null && curLangType.equals(languageType)) {
					siteLangValues = KSUtil.setBean2Map(siteLangForm);
					// An entry of another form, such as the default one, is copied into the
					// loaded form, so saving writes to the loaded form.
					if (cfgForm != this.cfgForm) {
						try {
							CwAllCommSiteLangCfgForm copy = (CwAllCommSiteLangCfgForm) BeanUtilsBean.getInstance().cloneBean(siteLangForm);
							List<CwAllCommSiteLangCfgForm> cwAllCommSiteLangCfgForms = this.cfgForm.getCwAllCommSiteLangCfgForms();
							// Drops the entry shown before so the copy takes its place in the
							// loaded form's list.
							cwAllCommSiteLangCfgForms.remove(this.siteLangForm);
							this.siteLangForm = copy;
							cwAllCommSiteLangCfgForms.add(this.siteLangForm);
						} catch (Exception e) {
						}
					} else
						this.siteLangForm = siteLangForm;
					break;
				}
			}
		}
		// Site and language values are merged last, so they override top-level values under the
		// same key.
		if (siteLangValues != null)
			values.putAll(siteLangValues);
		// Widgets in container are filled from the map by their names, such as cwLeaveStartTime on
		// the time fields.
		frameUtil.setValues(container, values);

		// Each stored hex color becomes an RGB and then a cached Color for its swatch.
		// saveFormToBean converts these backgrounds back.
		sendMsgColorLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcCustomerMsg())));
		serviceNameColorLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcCustomerName())));
		promptColorLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcOther())));
		visitorMsgColorLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcVisitorMsg())));
		visitorNameColorLabel.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(cfgForm.getCwFcVisitorName())));

		// 触发非工作时段开关的选择事件，刷新时间面板显示
		SWTUtil.doSwtEvent(leaveEnableButton, SWT.Selection);
		// 刷新企业Logo显示
		setHeadPortrait(null);
		// Firing Selection runs the same listener a click would, so the logo panel's visibility
		// follows the applied checkbox state, as the line above does for the time panel.
		if (logoEnableButton != null)
			SWTUtil.doSwtEvent(logoEnableButton, SWT.Selection);
	}

	/**
	 * Only entries with a non-null site id other than 1 count. For example, with site 1 selected
	 * this returns false, so the site-1 entry matching the language goes through the clone branch
	 * in applyConfig.
	 */
	private boolean hasSiteEntry(List<CwAllCommSiteLangCfgForm> forms, Integer curSiteId, String curLangType) {
		for (CwAllCommSiteLangCfgForm form : forms) {
			Integer siteId = form.getSiteId();
			if (siteId != null && siteId != 1 && NumberUtils.isEqualsInt(curSiteId, siteId) && curLangType != null
					&& curLangType.equals(form.getLanguageType()))
				return true;
		}
		return false;
	}

	/**
	 * Returns null when the UI is not built or nothing changed. A submit with pending changes
	 * returns {"validate": false}. Otherwise pending changes are saved and the loaded form is
	 * returned under the CWALLCOMM key.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> collectData(boolean submit) {
		if (container == null)
			return null;
		boolean isChanged = isChanged();
		if (submit && isChanged) {
			// 操作阻止
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("validate", false);
			return result;
		}
		if (isChanged) {
			if (saveFormToBean()) {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put(OcConstant.ClientSetParams.CWALLCOMM.name(), cfgForm);
				return result;
			}
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("validate", true);
			return result;
		}
		return null;
	}

	/**
	 * The same name-to-value map is copied into both the top-level form and the current site and
	 * language entry. Colors come from the swatch backgrounds rather than the map. Every path
	 * returns true.
	 */
	@SuppressWarnings("unchecked")
	private boolean saveFormToBean() {
		Map<String, Object> map = new HashMap<String, Object>();
		frameUtil.getValues(container, map);

		SWTUtil.map2Bean(map, cfgForm);
		SWTUtil.map2Bean(map, siteLangForm);

		cfgForm.setCwFcCustomerMsg(SWTResourceManager.rgbTo16Value(sendMsgColorLabel.getBackground().getRGB()));
		cfgForm.setCwFcCustomerName(SWTResourceManager.rgbTo16Value(serviceNameColorLabel.getBackground().getRGB()));
		cfgForm.setCwFcOther(SWTResourceManager.rgbTo16Value(promptColorLabel.getBackground().getRGB()));
		cfgForm.setCwFcVisitorMsg(SWTResourceManager.rgbTo16Value(visitorMsgColorLabel.getBackground().getRGB()));
		cfgForm.setCwFcVisitorName(SWTResourceManager.rgbTo16Value(visitorNameColorLabel.getBackground().getRGB()));

		return true;
	}

	// 公共评价
	private void addEvaluatePanel(Composite containerGreeting) {
		// Three columns: the exit checkbox spans a whole row, and the next row holds the auto
		// checkbox, the count field and its unit label.
		Composite panelGreeting = new KsEnableVisiblePanel(containerGreeting, SWT.NONE);

		GridLayout gl = frameUtil.createGridLayout(3);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 15;
		gl.verticalSpacing = 8;
		panelGreeting.setLayout(gl);

		final Button cwAdvSvExitEnale = createButton(panelGreeting, SWT.CHECK, "cwAdvSvExitEnable", Messages.chat_visitorsover);
		GridData gdAdv = new GridData();
		gdAdv.horizontalSpan = 3;
		cwAdvSvExitEnale.setLayoutData(gdAdv);
		createButton(panelGreeting, SWT.CHECK, "cwAdvSvAutoEnable", Messages.chat_visitornumber);
		Text cwAdvSvAutoCount = projectGuiUtil.createText(panelGreeting, SWT.BORDER, "cwAdvSvAutoCount");
		GridData gdText = new GridData();
		gdText.widthHint = 40;
		cwAdvSvAutoCount.setLayoutData(gdText);

		// 设置限制长度不可输入负数
		SWTUtil.setTextDigitsListener(cwAdvSvAutoCount, 4);
		// Unit label that follows the count field on the same row.
		projectGuiUtil.createLabel(panelGreeting, SWT.NONE, Messages.base_tiao);
	}

	// 非工作时间
	private void addLeavePanel(Composite container) {
		// Declared final because the checkbox listener below lays it out again.
		final Composite panelAdvanced = new KsEnableVisiblePanel(container, SWT.NONE);

		GridLayout GL = frameUtil.createGridLayout(1);
		GL.marginTop = 10;
		GL.marginLeft = 18;
		GL.marginRight = 18;
		GL.marginBottom = 0;
		GL.horizontalSpacing = 15;
		GL.verticalSpacing = 8;
		panelAdvanced.setLayout(GL);

		// Kept in a field so applyConfig can fire its Selection event after loading values.
		leaveEnableButton = createButton(panelAdvanced, SWT.CHECK, "cwLeaveEnable", Messages.chat_toleavetitle);
		StyledText styledText = projectGuiUtil.createStyledText(panelAdvanced, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		styledText.setLineSpacing(3);
		styledText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The tip is read-only and disabled, so it cannot take focus or edits.
		styledText.setEnabled(false);
		styledText.setForeground(swtResources.getColor(R.color_gray72));
		styledText.setText(Messages.chat_toleavetip);

		final Composite timePanel = new Composite(panelAdvanced, SWT.NONE);
		GridData gdTime = new GridData(GridData.FILL_HORIZONTAL);
		gdTime.horizontalIndent = 20;
		timePanel.setLayoutData(gdTime);
		GridLayout gl = frameUtil.createGridLayout(4);
		gl.horizontalSpacing = 5;
		timePanel.setLayout(gl);

		projectGuiUtil.createLabel(timePanel, SWT.NONE, Messages.chat_toleavetime + "：");
		// The widget name matches the form's cwLeaveStartTime property, the one applyConfig
		// defaults to "00:00:00".
		projectGuiUtil.createTimes(timePanel, "00:00:00").setData("name", "cwLeaveStartTime");
		projectGuiUtil.createLabel(timePanel, SWT.NONE, Messages.base_to);
		projectGuiUtil.createTimes(timePanel, "23:59:59").setData("name", "cwLeaveEndTime");

		// Shows the time row only while the checkbox is selected, then lays out the section and
		// refreshes the scroll area because the content height changed.
		leaveEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				timePanel.setVisible(button.getSelection());
				panelAdvanced.layout();
				scrollComposite.refreshLayout();
			}
		});
	}

	/**
	 * Public display name field, limited to 40 characters, with a preview lookup link and a gray
	 * tip spanning the row below.
	 */
	private void addForeignNamePanel(Composite parent) {
		Composite panelAdvanced = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout GL = frameUtil.createGridLayout(3);
		GL.marginTop = 10;
		GL.marginLeft = 15;
		GL.marginRight = 18;
		GL.marginBottom = 0;
		GL.horizontalSpacing = 0;
		GL.verticalSpacing = 8;
		panelAdvanced.setLayout(GL);

		Text createLabeledText = createLabeledText(panelAdvanced, Messages.chat_foreignname, "cwDisCsName");
		createLabeledText.setTextLimit(40);
		// The preview key selects which preview the lookup label shows for this setting.
		createLookupLabel(panelAdvanced, PreviewKeys.CW_JMSZ_FOREIGNNAME.toString());

		Label createLabel = projectGuiUtil.createLabel(panelAdvanced, SWT.NONE, Messages.chat_publicforeigntip);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 10;
		createLabel.setLayoutData(gd);
		createLabel.setForeground(swtResources.getColor(R.color_gray72));
	}

	// 企业标识
	private void addLogoPanel(final Composite parent) {
		// Logo section: an enable checkbox and tip, then a panel holding the 55 by 55 logo, a
		// set-logo link and a format hint. That panel is shown only while the checkbox is
		// selected.
		final Composite panelAdvanced = new KsEnableVisiblePanel(parent, SWT.NONE);

		GridLayout GL = frameUtil.createGridLayout(1);
		GL.marginTop = 10;
		GL.marginLeft = 15;
		GL.marginRight = 18;
		GL.marginBottom = 0;
		GL.horizontalSpacing = 0;
		panelAdvanced.setLayout(GL);

		// Kept in a field so applyConfig can fire its Selection event. It stays null when the logo
		// service is absent.
		logoEnableButton = createButton(panelAdvanced, SWT.CHECK, "cwDisCompanyEnable", "启用企业Logo");
		projectGuiUtil.createStyledText(panelAdvanced, "启用企业Logo后，对话窗口统一显示企业Logo，反之则显示个人头像", 15, 1);

		final Composite logoPanel = new Composite(panelAdvanced, SWT.NONE);
		logoPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout gridLayout = frameUtil.createMarginlessGridLayout(2, false);
		gridLayout.marginLeft = 15;
		gridLayout.marginTop = 5;
		logoPanel.setLayout(gridLayout);

		// Spans two rows, so the link and the format hint stack to its right.
		headPortraitLabel = projectGuiUtil.createLabel(logoPanel, SWT.NONE);
		GridData gridData = new GridData(55, 55);
		gridData.verticalSpan = 2;
		headPortraitLabel.setLayoutData(gridData);
		// On every paint, the circle overlay image is drawn at the origin after the label paints
		// its own image.
		headPortraitLabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(swtResources.getImage(R.person_pcheadCircle55), 0, 0);
			}
		});

		Label createLabelLink = projectGuiUtil.createLabelLink(logoPanel, "设置Logo");
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL, GridData.END, false, true);
		gridData2.horizontalIndent = 5;
		createLabelLink.setLayoutData(gridData2);

		StyledText styledText = projectGuiUtil.createStyledText(logoPanel, "支持bmp/jpg/jpeg/gif/png文件格式，建议尺寸180*180", 5, 1);
		GridData gridData3 = (GridData) styledText.getLayoutData();
		gridData3.verticalIndent = 5;
		gridData3.grabExcessVerticalSpace = true;
		gridData3.verticalAlignment = SWT.BEGINNING;

		// Opens the logo dialog with this panel, the selected site id as a string, and the label's
		// stored local path, which is "" when no logo is set.
		createLabelLink.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				String siteIdStr = KSUtil.getString(SWTUtil.getComboValue(siteCombo));
				String realPath = (String) headPortraitLabel.getData(KS.VALUE);
				PersonHeadPortrait temporary = new PersonHeadPortrait(ChatWindowPublic2015.this, siteIdStr, realPath);
				temporary.open();
			}
		});

		// Checks for disposal first because this listener can also run from applyConfig's
		// synthetic event. Layout errors are logged, not thrown.
		logoEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (logoPanel != null && !logoPanel.isDisposed()) {
					try {
						Button button = (Button) e.widget;
						logoPanel.setVisible(button.getSelection());
						if (!panelAdvanced.isDisposed())
							panelAdvanced.layout();

						scrollComposite.refreshLayout();
					} catch (Exception ex) {
						PrintInfoUtil.print("企业Logo", ex);
					}
				}
			}
		});
	}

	/**
	 * Assisted-naming section: one checkbox bound to cwAdvDiaNameEnale with a tip below.
	 */
	private void addDianamePanel(Composite containerGreeting) {
		Composite panelGreeting = new KsEnableVisiblePanel(containerGreeting, SWT.NONE);

		GridLayout GL = frameUtil.createGridLayout(1);
		GL.marginTop = 10;
		GL.marginLeft = 18;
		GL.marginRight = 18;
		GL.marginBottom = 0;
		GL.horizontalSpacing = 15;
		GL.verticalSpacing = 8;
		panelGreeting.setLayout(GL);

		createButton(panelGreeting, SWT.CHECK, "cwAdvDiaNameEnale", Messages.chat_dianame);
		projectGuiUtil.createStyledText(panelGreeting, Messages.chat_dianametip, 15, 1);
	}

	/**
	 * 脚本颜色
	 * 
	 */
	private void addColorPanel(Composite containerGreeting) {
		// Color section: a caption with a preview link, a nine-column grid of swatches, and a gray
		// tip.
		Composite panelGreeting = new KsEnableVisiblePanel(containerGreeting, SWT.NONE);

		GridLayout GL = frameUtil.createGridLayout(2);
		GL.marginTop = 10;
		GL.marginLeft = 18;
		GL.marginRight = 18;
		GL.marginBottom = 0;
		GL.horizontalSpacing = 15;
		GL.verticalSpacing = 2;
		panelGreeting.setLayout(GL);

		Label createLabel1 = projectGuiUtil.createLabel(panelGreeting, SWT.NONE, Messages.chat_colorlogo);
		createLabel1.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		createLookupLabel(panelGreeting, PreviewKeys.CW_JMSZ_FONTCOLOR.toString());

		Composite composite = new Composite(panelGreeting, SWT.NONE);
		GridData gdComposite = new GridData(GridData.FILL_HORIZONTAL);
		gdComposite.horizontalSpan = 2;
		composite.setLayoutData(gdComposite);
		// Each createColorLabel call fills three cells (text, swatch, spacer), so nine columns
		// hold three swatches per row. The five swatches wrap into rows of three and two.
		GridLayout gl = new GridLayout(9, false);
		gl.horizontalSpacing = 15;
		gl.verticalSpacing = 5;
		gl.marginLeft = 10;
		composite.setLayout(gl);

		sendMsgColorLabel = createColorLabel(composite, Messages.chat_sendmessage);
		serviceNameColorLabel = createColorLabel(composite, Messages.chat_servicname);
		promptColorLabel = createColorLabel(composite, Messages.chat_heprompted);

		visitorMsgColorLabel = createColorLabel(composite, Messages.chat_visitormessage);
		visitorNameColorLabel = createColorLabel(composite, Messages.visitor_name);

		Label publicUpTip = projectGuiUtil.createLabel(panelGreeting, SWT.NONE, Messages.chat_colorlogotip);
		GridData gdTip = new GridData();
		gdTip.horizontalSpan = 2;
		gdTip.horizontalIndent = 15;
		publicUpTip.setLayoutData(gdTip);
		publicUpTip.setForeground(swtResources.getColor(R.color_gray72));
	}

	/**
	 * 创建颜色拾取块
	 * 
	 * @param parent 父容器
	 * @param labelName 色块前的文字
	 * @return 色块Label
	 */
	private Label createColorLabel(Composite parent, String labelName) {
		// Adds three grid cells in order: the right-aligned caption, a bordered 30 by 10 swatch
		// that opens a color picker on click, and a 30-wide spacer.
		Label createRightLabel = projectGuiUtil.createRightLabel(parent, labelName + "：");
		createRightLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));
		Label label = projectGuiUtil.createLabel(parent, SWT.BORDER);
		label.setLayoutData(new GridData(30, 10));
		bindColorPicker(label);
		frameUtil.createGridLabel(parent, 30);
		return label;
	}

	/**
	 * 绑定颜色拾取
	 * 
	 * @param label 色块Label
	 */
	private void bindColorPicker(final Label label) {
		// Opens a ColorDialog seeded with the swatch's current color. On OK, the swatch background
		// and its KS.VALUE take the new color. setChanged(true) runs before the dialog opens, so a
		// cancelled dialog still marks the panel changed.
		label.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent e) {

				try {
					setChanged(true);
					Label l = (Label) e.widget;
					if (l == null)
						return;
					ColorDialog cd = new ColorDialog(l.getShell());
					cd.setRGB(l.getBackground().getRGB());
					// ColorDialog.open returns null when the user cancels, which leaves the swatch
					// unchanged.
					RGB rgb = cd.open();
					if (rgb != null) {
						String value = SWTResourceManager.rgbTo16Value(rgb);
						l.setBackground(swtResources.getColor(rgb));
						l.setData(KS.VALUE, value);
						markChanged();
					}
				} catch (Exception ex) {
					PrintInfoUtil.print(ex);
				}
			}
		});
	}

	/**
	 * 样式设置
	 */
	@Override
	public void prepareLayout(Composite ele) {
		// Scrolls to the given section, gives it the state value 2 and the others 0, and sets the
		// top bar: shown with the language controls for the public section, shown without them for
		// the logo section, and hidden for the other sections.
		if (ele == null)
			return;
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		// 获取对应模块上方的偏移值
		ScrollBar scrollBar = scrollComposite.getVerticalBar();
		// Offsets are measured from the scrollbar's minimum.
		int absoluteHeight = scrollBar.getMinimum();
		scrollBar.getSelection();

		Rectangle selPanel = null;

		if (ele.equals(scriptColourPanel)) {
			selPanel = scriptColourPanel.getBounds();
			scriptColourPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		} else if (ele.equals(publicPanel)) {
			selPanel = publicPanel.getBounds();
			publicPanel.setData(stateKey, 2);
			languageCombo.setVisible(true);
			languageLabel.setVisible(true);
			topBar.setVisible(true);
		} else if (firmLogoPanel != null && ele.equals(firmLogoPanel)) {
			selPanel = firmLogoPanel.getBounds();
			firmLogoPanel.setData(stateKey, 2);
			languageCombo.setVisible(false);
			languageLabel.setVisible(false);
			topBar.setVisible(true);
		} else if (assistDianamePanel != null && ele.equals(assistDianamePanel)) {
			selPanel = assistDianamePanel.getBounds();
			assistDianamePanel.setData(stateKey, 2);
			topBar.setVisible(false);
		} else if (ele.equals(evaluatePanel)) {
			selPanel = evaluatePanel.getBounds();
			evaluatePanel.setData(stateKey, 2);
			topBar.setVisible(false);
		} else if (ele.equals(leavePanel)) {
			selPanel = leavePanel.getBounds();
			leavePanel.setData(stateKey, 2);
			topBar.setVisible(false);
		} else if (ele.equals(httpsPanel)) {
			selPanel = httpsPanel.getBounds();
			httpsPanel.setData(stateKey, 2);
			topBar.setVisible(false);
		}

		if (ele != null) {
			// 其余面板恢复普通状态
			if (!ele.equals(scriptColourPanel))
				scriptColourPanel.setData(stateKey, 0);

			if (!ele.equals(publicPanel))
				publicPanel.setData(stateKey, 0);

			if (!ele.equals(evaluatePanel))
				evaluatePanel.setData(stateKey, 0);

			if (!ele.equals(leavePanel))
				leavePanel.setData(stateKey, 0);

			if (firmLogoPanel != null && !ele.equals(firmLogoPanel))
				firmLogoPanel.setData(stateKey, 0);

			if (assistDianamePanel != null && !ele.equals(assistDianamePanel))
				assistDianamePanel.setData(stateKey, 0);

			if (httpsPanel != null && !ele.equals(httpsPanel))
				httpsPanel.setData(stateKey, 0);

			scriptColourPanel.redraw();
			publicPanel.redraw();
			evaluatePanel.redraw();
			leavePanel.redraw();

			if (httpsPanel != null)
				httpsPanel.redraw();

			if (firmLogoPanel != null)
				firmLogoPanel.redraw();

			if (assistDianamePanel != null)
				assistDianamePanel.redraw();

			// For a section at y 420 with minimum 0, the selection becomes 420 and the origin y
			// becomes 410, which leaves 10 pixels above the section.
			scrollBar.setSelection(selPanel.y - absoluteHeight);
			scrollComposite.setOrigin(new Point(selPanel.x, selPanel.y - 10));
			// The top bar and its parent are laid out again because their visibility may have
			// changed above.
			topBar.layout();
			topBar.getParent().layout();
		}

	}

	/**
	 * Picks the section under the point (20, origin y + 50), that is, 50 pixels below the top of
	 * the visible area. For example, origin y 600 probes y 650. The first section whose bounds
	 * contain that point becomes active and is reported to clientSet.focusPanel. If no section
	 * contains it, nothing changes.
	 */
	private void onScroll(Event event) {
		Point scrollDirection = scrollComposite.getOrigin();

		// Redraws before probing, then the states are redrawn again below once they are updated.
		publicPanel.redraw();
		scriptColourPanel.redraw();
		evaluatePanel.redraw();

		Rectangle publicUpRectangle = publicPanel.getBounds();
		Rectangle scriptColourRectangle = scriptColourPanel.getBounds();
		Rectangle firmRectangle = null;
		if (firmLogoPanel != null)
			firmRectangle = firmLogoPanel.getBounds();
		Rectangle evaluteRectangle = evaluatePanel.getBounds();
		Rectangle leavePanelRectangle = leavePanel.getBounds();
		Rectangle assistDianameRectangle = assistDianamePanel.getBounds();
		Rectangle httpsPanelRectangle = null;
		if (httpsPanel != null)
			httpsPanelRectangle = httpsPanel.getBounds();
		Composite selComposite = null;

		Point point = new Point(20, scrollDirection.y + 50);

		if (publicUpRectangle != null && publicUpRectangle.contains(point)) {
			selComposite = publicPanel;
			publicPanel.setData(stateKey, 2);
			clientSet.focusPanel(this, publicPanel);
			languageCombo.setVisible(true);
			languageLabel.setVisible(true);
			topBar.setVisible(true);
		} else if (scriptColourRectangle != null && scriptColourRectangle.contains(point)) {
			selComposite = scriptColourPanel;
			scriptColourPanel.setData(stateKey, 2);
			clientSet.focusPanel(this, scriptColourPanel);
			topBar.setVisible(false);
		} else if (firmRectangle != null && firmRectangle.contains(point)) {
			selComposite = firmLogoPanel;
			firmLogoPanel.setData(stateKey, 2);
			clientSet.focusPanel(this, firmLogoPanel);
			languageCombo.setVisible(false);
			languageLabel.setVisible(false);
			topBar.setVisible(true);
		} else if (evaluteRectangle.contains(point)) {
			selComposite = evaluatePanel;
			evaluatePanel.setData(stateKey, 2);
			clientSet.focusPanel(this, evaluatePanel);
			topBar.setVisible(false);
		} else if (assistDianameRectangle.contains(point)) {
			selComposite = assistDianamePanel;
			assistDianamePanel.setData(stateKey, 2);
			clientSet.focusPanel(this, assistDianamePanel);
			topBar.setVisible(false);
		} else if (leavePanelRectangle.contains(point)) {
			selComposite = leavePanel;
			leavePanel.setData(stateKey, 2);
			clientSet.focusPanel(this, leavePanel);
			topBar.setVisible(false);
		} else if (httpsPanelRectangle != null && httpsPanelRectangle.contains(point)) {
			selComposite = httpsPanel;
			httpsPanel.setData(stateKey, 2);
			clientSet.focusPanel(this, httpsPanel);
			topBar.setVisible(false);

		}
		// 切换本行样式
		if (selComposite != null) {
			// 其余面板恢复普通状态
			if (!selComposite.equals(publicPanel))
				publicPanel.setData(stateKey, 0);

			if (!selComposite.equals(scriptColourPanel))
				scriptColourPanel.setData(stateKey, 0);

			if (!selComposite.equals(evaluatePanel))
				evaluatePanel.setData(stateKey, 0);

			if (!selComposite.equals(leavePanel))
				leavePanel.setData(stateKey, 0);

			if (firmLogoPanel != null && !selComposite.equals(firmLogoPanel))
				firmLogoPanel.setData(stateKey, 0);

			if (assistDianamePanel != null && !selComposite.equals(assistDianamePanel))
				assistDianamePanel.setData(stateKey, 0);

			if (httpsPanel != null && !selComposite.equals(httpsPanel))
				httpsPanel.setData(stateKey, 0);

			publicPanel.redraw();
			scriptColourPanel.redraw();
			evaluatePanel.redraw();
			leavePanel.redraw();

			if (httpsPanel != null)
				httpsPanel.redraw();

			if (firmLogoPanel != null)
				firmLogoPanel.redraw();

			if (assistDianamePanel != null)
				assistDianamePanel.redraw();

			topBar.layout();
			topBar.getParent().layout();
		}

	}

	/**
	 * 载入默认配置并应用到界面
	 */
	public void loadDefaultConfig() {
		// 加载服务器默认配置
		if (defaultCfgForm == null) {
			// The first call asks the server for the default configuration with isDefault set to
			// true and caches it. Matching site and language entries are copied into the loaded
			// form by applyConfig, so a save after this stays on the loaded form.
			final Map<String, Object> data = new HashMap<String, Object>();
			data.put("panelType", OcConstant.ClientSetParams.CWALLCOMM.name());
			data.put("isDefault", true);
			clientSet.setProgressVisible(true);
			autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", data, new KsCommCommandImpl(clientSet) {
				@Override
				public void onResult(Object retValue) {
					PrintInfoUtil.print("  bean: " + retValue);
					CwAllCommCfgForm cfgForm = (CwAllCommCfgForm) retValue;
					// Cached so later calls skip the request. applyConfig may also fill this
					// form's null leave times.
					defaultCfgForm = cfgForm;
					applyConfig(cfgForm);
				}
			});
		} else
			applyConfig(defaultCfgForm);
	}

}
