/*
 * Builds and runs the free-phone settings panel of the client-setup view: a site selector above a
 * scrollable section where each site picks either the built-in page type (value 0) or a custom one
 * (value 1) that needs a URL. initData fetches the whole FREECALL configuration into cfgForm, and
 * applyCfg picks the entry for the selected site and fills the controls from it. Switching sites
 * first validates the controls and writes them back into siteCfgForm through validateAndMap.
 * collectData hands the whole cfgForm to the caller when something changed, and loadDefault
 * fetches and caches a default configuration that it shows through the same applyCfg path.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.setup.autoassign.AntiClientPanel;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cw.CwFcCfgForm;
import cn.jalsavel.web.form.cw.CwFcSiteCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 自由电话
 */
public class ChatFreefone2015 extends AntiClientPanel {

	private AutoAssignCtrl autoAssignCtrl;
	private Combo siteCombo;
	private KSScrollComposite scrollComposite;
	private Composite contentComposite;
	private Label openBackLabel;

	private Composite phoneSetPanel;

	/**
	 * Whole configuration returned by the server; its site list is what applyCfg searches and what
	 * collectData returns on save.
	 */
	private CwFcCfgForm cfgForm; //全局配置表单

	/**
	 * Entry currently shown in the controls; validateAndMap writes control values into this
	 * object, so it must still point at the previously shown site until a site switch has been
	 * validated.
	 */
	private CwFcSiteCfgForm siteCfgForm; //当前站点配置

	/**
	 * Clone of the general entry that was added to cfgForm's site list; kept so the next applyCfg
	 * can remove it before adding a fresh clone, so repeated site switches don't pile up clones.
	 */
	private CwFcSiteCfgForm tempCfgForm; //复制生成的临时站点配置

	/**
	 * Radio for page type 0; its selection listener toggles the URL row, and applyCfg fires a
	 * synthetic selection on it to resync that row after filling controls.
	 */
	private Button freeTypeButton;

	public ChatFreefone2015(Composite clientComp, int style, AutoAssignCtrl autoAssignCtrl) {
		super(clientComp, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	@Override
	public void initUi() {
		setLayout(frameUtil.createGridLayout(1));

		Composite sitePanel = new Composite(this, SWT.NONE);
		GridData gd_site = new GridData(GridData.FILL_HORIZONTAL);
		gd_site.heightHint = 30;
		sitePanel.setLayoutData(gd_site);
		sitePanel.setBackground(swtResources.getColor(R.color_grayf4));

		GridLayout layout_1 = new GridLayout(5, false);
		layout_1.marginRight = 10;
		sitePanel.setLayout(layout_1);
		projectGuiUtil.createLabel(sitePanel).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectGuiUtil.createLabel(sitePanel, SWT.NONE, Messages.base_site+"：");

		siteCombo = frameUtil.createSiteComboSpan(sitePanel, 1);

		//内容
		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		contentComposite = scrollComposite.getContent();
		scrollComposite.setContentLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gl2 = frameUtil.createGridLayout(1);
		gl2.marginTop = 10;
		gl2.marginLeft = 14;
		gl2.marginRight = 14;
		gl2.marginBottom = 50;
		gl2.verticalSpacing = 30;
		contentComposite.setLayout(gl2);

		int sectionIndex = 0;
		phoneSetPanel = createSectionHeader(contentComposite, Messages.chat_phoneset, sectionIndex++);
		buildPageTypeArea(phoneSetPanel);

		// The only section starts with state 2, the same value prepareLayout sets when this
		// section is the target.
		phoneSetPanel.setData(stateKey, Integer.valueOf(2));

		initData();
		listenForChanges(contentComposite);
		// Drops every Modify listener the site combo holds at this point; only the selection
		// listener added next reacts to site changes.
		SWTUtil.removeListener(siteCombo, SWT.Modify, siteCombo.getListeners(SWT.Modify));

		bindListeners();

	}

	private void bindListeners() {
		SelectionAdapter listener = new SelectionAdapter() {
			// Index of the last site that passed validation; it starts at 0, so a failed first
			// switch falls back to the first item.
			private int selectedIndex;
			public void widgetSelected(SelectionEvent e) {
				Widget widget = e.widget;
				if (widget.equals(siteCombo)) {
					Combo siteCombo = (Combo) widget;

					// Validation runs before the new site is applied, so the edits are written
					// into the old site's form; on failure the combo is put back and the new
					// site's entry is never loaded.
					if (!validateAndMap()) { //校验失败则恢复原选择
						e.doit = false;
						siteCombo.select(selectedIndex);
						return;
					}
					selectedIndex = siteCombo.getSelectionIndex();

					//应用站点配置
					applyCfg(cfgForm);
				}
			}
		};
		siteCombo.addSelectionListener(listener);

		MouseClickListener openListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if (e.widget.equals(openBackLabel)) {
					MainCtrl.getInstance().openFreePhone(getShell());			
				}
			}
		};
		// The link is created only for users with the RE_FC_MIN privilege, so it may be null here.
		if (openBackLabel != null) openBackLabel.addMouseListener(openListener);
	}
	/**
	 * 获取数据
	 */
	@Override
	public void initData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("panelType", OcConstant.ClientSetParams.FREECALL.name());
		clientSet.setProgressVisible(true);
		// Asynchronous: cfgForm stays null until the callback runs.
		autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", params, new KsCommCommandImpl(clientSet) {
			@Override
			public void onResult(Object returnData){
				PrintInfoUtil.print("  bean: " + returnData);
				CwFcCfgForm cfgForm = (CwFcCfgForm) returnData;				
				ChatFreefone2015.this.cfgForm = cfgForm;

				applyCfg(cfgForm);

				//数据刷新完毕 默认无改动
				ChatFreefone2015.this.setChanged(false);
			}
		});
	}

	/**
	 * 显示配置
	 */
	private void applyCfg(CwFcCfgForm cfgForm) {
		// Searches the given form's site list in order and stops at the first entry that is either
		// general (siteId null or 1) or matches the selected site, so a general entry placed
		// before a site's own entry wins. Example: list [site 5, general], selected 5 → site 5's
		// entry is shown; selected 7 → a clone of the general entry with siteId 7 is shown.
		List<CwFcSiteCfgForm> cwFcSiteCfgForms = cfgForm.getCwFcSiteCfgForms();
		Integer siteId = KSUtil.getInteger(SWTUtil.getComboValue(siteCombo));

		//查询当前站点信息
		for (CwFcSiteCfgForm siteForm : cwFcSiteCfgForms) {
			Integer currSiteId = siteForm.getSiteId();
			if (currSiteId == null || currSiteId.intValue() == 1) { //通用类型
				//移除临时数据

				List<CwFcSiteCfgForm> cfgs = this.cfgForm.getCwFcSiteCfgForms();
				cfgs.remove(this.tempCfgForm);

				try {
					//复制生成临时数据
					siteCfgForm = (CwFcSiteCfgForm) BeanUtilsBean.getInstance().cloneBean(siteForm);
					siteCfgForm.setSiteId(siteId);
					if (siteCfgForm.getCwFcPageType() == null) {
						siteCfgForm.setCwFcPageType(0); //默认值
					}
					cfgs.add(siteCfgForm); //加入全局配置中
					tempCfgForm = siteCfgForm;

					Map<String, Object> map = KSUtil.setBean2Map(siteCfgForm);
					frameUtil.fillControls(contentComposite, map);
				}
				catch (Exception e) {
				}

				break;
			}
			else if (NumberUtils.isEqualsInt(siteId, currSiteId)) { //指定站点

				// A missing page type falls back to 0 so the built-in radio gets filled.
				if (siteForm.getCwFcPageType() == null) {
					siteForm.setCwFcPageType(0); //默认值
				}

				Map<String, Object> map = KSUtil.setBean2Map(siteForm);
				frameUtil.fillControls(contentComposite, map);
				siteCfgForm = siteForm;

				break;
			}
		}

		// Fired after the fill so the URL row's visibility matches the page type just loaded.
		SWTUtil.doSwtEvent(freeTypeButton, SWT.Selection);
	}

	@Override
	public Map<String, Object> collectData(boolean isNotify) {
		if (contentComposite == null) return null; //防止未初始化直接保存情况

		// Outcomes: not built → null; notify with changes → {validate: false}, asking the caller
		// to validate; changes that pass validation → {FREECALL: cfgForm}; changes that fail →
		// {validate: true}; no changes → null.
		boolean changed = isChanged();
		if (isNotify && changed) { //切换面板，如有数据改动则返回需要校验
			Map<String, Object> needVali = new HashMap<String, Object>();
			needVali.put("validate", false);
			return needVali;
		}

		if (changed) {
			if (validateAndMap()) { //校验有改动项并收集
				Map<String, Object> resultMap = new HashMap<String, Object>();
				// The whole configuration, all sites included, is returned rather than only
				// siteCfgForm.
				resultMap.put(OcConstant.ClientSetParams.FREECALL.name(), cfgForm);
				return resultMap;
			}
			else {
				Map<String, Object> needVali = new HashMap<String, Object>();
				needVali.put("validate", true);
				return needVali;
			}
		}

		return null;
	}

	private boolean validateAndMap() {
		Map<String, Object> widgetData = new HashMap<String, Object>();
		// Reads the current control values keyed by their bound names, such as cwFcPageType and
		// cwFcUrl.
		frameUtil.collectFormData(contentComposite, widgetData);

		// The URL is checked only for the custom type 1; with type 0, any leftover URL text passes
		// and is still copied into the form below.
		if (NumberUtils.isEqualsInt(KSUtil.getInteger(widgetData.get("cwFcPageType")), 1)) { //自定义

			String logoUrl = KSUtil.getString(widgetData.get("cwFcUrl"));
			if ("".equals(logoUrl)) { //不可为空
				KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.notEmptyMessage(Messages.code_logourl));
				// Shows this panel so the error appears next to the field it refers to.
				clientSet.showPanel(ChatFreefone2015.class);
				return false;
			}

			if (!KSValidateUtil.isUrl(logoUrl)) { //校验地址
				KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.invalidUrlMessage(Messages.code_logourl));
				clientSet.showPanel(ChatFreefone2015.class);
				return false;
			}
		}

		//更新站点配置对象
		SWTUtil.map2Bean(widgetData, this.siteCfgForm);

		return true;
	}
	
	private void buildPageTypeArea(Composite parent) {
		Composite panel = new KsEnableVisiblePanel(parent, SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginTop = 10;
		gl.marginLeft = 18;
		gl.marginRight = 18;
		gl.marginBottom = 0;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 8;
		panel.setLayout(gl);

		// Both radios share the bound name cwFcPageType and carry the values "0" and "1" set
		// below, the numbers validateAndMap and applyCfg work with.
		freeTypeButton = createButton(panel, SWT.RADIO, "cwFcPageType", Messages.chat_freeks);

		final Composite fcTypeComp = new Composite(panel, SWT.NONE);
		fcTypeComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout fcTypeCompLayout_1 = new GridLayout(2, false);
		fcTypeCompLayout_1.marginLeft = 0;
		fcTypeCompLayout_1.marginWidth = 0;
		fcTypeComp.setLayout(fcTypeCompLayout_1);		
		setControlValue(freeTypeButton, String.valueOf(0));
		// Only users with the RE_FC_MIN privilege get the link; otherwise openBackLabel stays
		// null.
		if (autoAssignCtrl.memoryService.hasPrivilege(Privileges.RE_FC_MIN.name())) {
			openBackLabel = projectGuiUtil.createLabelLink(fcTypeComp, Messages.chat_openback);
		}

		Button customButton = createButton(panel, SWT.RADIO, "cwFcPageType", Messages.chat_freecust);//自定义客户
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		customButton.setLayoutData(layoutData);
		setControlValue(customButton, String.valueOf(1));

		// Row holding the URL field, shown only while the custom type is chosen.
		final Composite urlComposite = new Composite(panel, SWT.NONE);
		GridData urlGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		urlComposite.setLayoutData(urlGridData);
		urlGridData.horizontalSpan = 2;
		GridLayout gl3 = frameUtil.createGridLayout(3);
		gl3.horizontalSpacing = 5;
		urlComposite.setLayout(gl3);
		Label urlLabel = projectGuiUtil.createRightLabel(urlComposite, Messages.code_logourl+"：");
		urlLabel.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
		GridData layoutData_6 = new GridData();
		layoutData_6.horizontalIndent = 30;
		urlLabel.setLayoutData(layoutData_6);
		Text urlText = projectGuiUtil.createText(urlComposite, SWT.BORDER, 100, "cwFcUrl");
		GridData layoutData_4 = new GridData();
		layoutData_4.widthHint = 395;
		urlText.setLayoutData(layoutData_4);
		projectGuiUtil.createReqLabel(urlComposite);

		// SWT radios send Selection both to the button being cleared and to the one being set, so
		// this single listener also runs when the custom radio is picked, and then sees
		// getSelection() false.
		freeTypeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button b = (Button) e.widget;
				if (b.getSelection()) {
					urlComposite.setVisible(false);
				}
				else {
					urlComposite.setVisible(true);
				}
				Composite parent = b.getParent();
				// Hiding or showing the row changes the content height, so the parent is laid out
				// again and the scroll area refreshed.
				parent.layout();

				//刷新滚动区域
				scrollComposite.refreshLayout();
			}
		});

	}

	@Override
	public void prepareLayout(Composite ele) {
		if (ele == null) return;

		PrintInfoUtil.print("  设置选中的界面 开始 ------");

		// Scrolls the content so the target section sits offY pixels below the top.
		ScrollBar vBar = scrollComposite.getVerticalBar();
		int vMax = vBar.getMinimum();
		int vSel = vBar.getSelection();

		Rectangle bounds = null; //区域矩形
		int offY = 10; //偏移
		// Only phoneSetPanel supplies bounds; the target section gets state 2, and any other
		// element leaves it at 0.
		if (ele.equals(phoneSetPanel)) {
			bounds = phoneSetPanel.getBounds();
			phoneSetPanel.setData(stateKey, Integer.valueOf(2));
		}

		if (ele != null) {
			if (!ele.equals(phoneSetPanel)) phoneSetPanel.setData(stateKey, Integer.valueOf(0));

			phoneSetPanel.redraw(); 
			// The bar's selection becomes the section's y minus the bar's minimum.
			vBar.setSelection((bounds.y - vMax));
			scrollComposite.setOrigin(new Point(bounds.x, bounds.y - offY));			
		}
	}

	private CwFcCfgForm defaultCfgForm; //默认配置

	/**
	 * 加载默认配置
	 */
	public void loadDefault() {
		// The default configuration is fetched once and cached; later calls reuse it without a
		// server request.
		if (defaultCfgForm == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("panelType", OcConstant.ClientSetParams.FREECALL.name());
			params.put("isDefault", true);
			clientSet.setProgressVisible(true);

			autoAssignCtrl.loadServerData("nv2015_clientset_queryByPanel", params, new KsCommCommandImpl(clientSet) {
				@Override
				public void onResult(Object returnData){
					PrintInfoUtil.print("  bean: " + returnData);
					CwFcCfgForm cfgForm = (CwFcCfgForm) returnData;				
					defaultCfgForm = cfgForm;

					// Shown through the same applyCfg path, so a general-entry clone still lands
					// in cfgForm's list.
					applyCfg(cfgForm);
				}
			});
		}
		else {
			applyCfg(defaultCfgForm);
		}
	}
}
