/*
 * Builds the invite settings popup for a phone code item and saves its invite fields back to that
 * item. fillContent lays out a scrollable form on the left and a tip panel on the right, and tags
 * each input with a "name" equal to a Gc2MobileCfgForm property. addListener then initData copy
 * the selected code item's mobile config into those controls by name. saveOrUpate reads the
 * controls back into a new Gc2MobileCfgForm and compares only properties whose names start with
 * "invite". It sends them through updatePhoneCfg only when at least one differs, and it relies on
 * basicCfg and mobileCfg having been set by the earlier calls.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PhonecodeInviteSet extends GenerateCodePopup implements SetData {

	/**
	 * Left-hand form that holds every named input; initData fills it and saveOrUpate collects from
	 * it, so both need fillContent to have built it first.
	 */
	private Composite contentComposite;
	private CDateTime startTime; // 开始时间
	/**
	 * Set in addListener as a BeanUtils clone of the selected item's config, or to the item's own
	 * object if cloning throws; saveOrUpate falls back to the item's object when this is still
	 * null.
	 */
	private Gc2BasicCfgForm basicCfg; // 基本配置对象
	/**
	 * Set by initData from the selected item and cleared at the start of each initData call;
	 * saveOrUpate takes the codeId from it.
	 */
	private Gc2MobileCfgForm mobileCfg; // 手机代码配置对象

	public PhonecodeInviteSet(Shell shell) {
		super(shell);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.bar_invitedset);
		shell.setSize(780, 560);
	}

	@Override
	public void fillContent(final Composite body) {
		setCompactTitle(Messages.bar_invitedset);
		languageSelectable = false;

		createTitleBar(body);// 标题
		Composite bodyPanel = new Composite(body, SWT.NONE); // 主体
		bodyPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		bodyPanel.setBackgroundImage(swtResources.getImage(R.invite_style));
		bodyPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		// Three columns, filled in order: the left form panel, a 1px-wide filler label, and the
		// 240px-wide right tip panel.
		bodyPanel.setLayout(frameUtil.createGridLayout(3));

		Composite leftPanel = new Composite(bodyPanel, SWT.NONE);
		leftPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftPanel.setLayout(new FillLayout());
		// The form is built inside the scroll composite's content, so a long form scrolls
		// vertically instead of stretching the popup.
		Composite inner = new KSScrollComposite(leftPanel, false, SWT.V_SCROLL).getContent();
		inner.setBackground(swtResources.getColor(R.color_grayf8));
		inner.setBackgroundMode(SWT.INHERIT_FORCE); // 设置背景不刷新
		// Two columns; every section header and row composite added below spans both of them.
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 25;
		inner.setLayout(layout);
		contentComposite = inner;

		createSectionHeader(inner, Messages.code_perodotrabalho);
		addInviteTimeRows(inner);

		createSectionHeader(inner, Messages.code_invitepopup);
		addPopupSettings(inner);

		createSectionHeader(inner, Messages.code_invitetime);
		addCheckOptions(inner);

		GridData fillGd = new GridData(GridData.FILL_VERTICAL);
		fillGd.widthHint = 1;
		projectGuiUtil.createLabel(bodyPanel).setLayoutData(fillGd);

		// 右边部分
		Composite rightPanel = new Composite(bodyPanel, SWT.NONE);
		GridData rightGD = new GridData(GridData.FILL_VERTICAL);
		rightGD.widthHint = 240;
		rightPanel.setLayoutData(rightGD);
		rightPanel.setLayout(frameUtil.createGridLayout(1));
		rightPanel.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightPanel.setBackgroundMode(SWT.INHERIT_FORCE); // 设置背景不刷新
		addTipPanel(rightPanel);

		// Runs last so that every named control already exists when addListener triggers initData
		// to write values into them.
		addListener();
	}

	private void addTipPanel(Composite rightPanel) {
		Composite composite = new Composite(rightPanel, SWT.NONE);
		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd_composite);
		composite.setBackgroundMode(SWT.INHERIT_FORCE); // 设置背景不刷新
		composite.setLayoutData(gd_composite);
		GridLayout gl_composite = frameUtil.createGridLayout(1);
		gl_composite.marginTop = 15;
		composite.setLayout(gl_composite);

		final Composite composite_code = new Composite(composite, SWT.NONE);

		GridData gd = new GridData();
		Image image = swtResources.getImage(R.industrial_hishu);
		// Sizing the composite to the image keeps the clipping region taken from the same image
		// aligned with the drawn background.
		gd.widthHint = image.getBounds().width;
		gd.heightHint = image.getBounds().height;
		composite_code.setLayoutData(gd);

		// The region derived from the image clips the composite to the image's shape.
		Region region = KSUtil.getRegion(image);
		composite_code.setRegion(region);
		region.dispose();

		composite_code.setBackgroundImage(image);
		composite_code.setBackgroundMode(SWT.INHERIT_FORCE); // 设置背景不刷新

		GridLayout gl_composite_code = frameUtil.createGridLayout(1);
		gl_composite_code.marginLeft = 10;
		composite_code.setLayout(gl_composite_code);

		CLabel label_rebecochishu = projectGuiUtil.createCLabel(composite_code, 0, Messages.code_rebecochishu);
		label_rebecochishu.setFont(swtResources.getBoldFont(FontResources.f11));
		label_rebecochishu.setForeground(swtResources.getColor(R.color_white));
		label_rebecochishu.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));

		// Adds the description block under the image, with a link that opens the preview
		// registered under GC_INVITESET.
		addInfoSection(rightPanel, Messages.code_inviteset_tips, Messages.code_inviteset_remark, PreviewKeys.GC_INVITESET.toString());
	}

	private void addInfoSection(Composite rightPanel, String title, String tip, final String previewKey) {
		Composite composite_33 = new Composite(rightPanel, SWT.NONE);
		composite_33.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout gl_composite_33 = frameUtil.createGridLayout(1);
		gl_composite_33.marginTop = 10;
		gl_composite_33.marginLeft = 8;
		gl_composite_33.marginRight = 20;
		gl_composite_33.marginBottom = 5;
		composite_33.setLayout(gl_composite_33);
		composite_33.setBackgroundMode(SWT.INHERIT_FORCE); // 设置背景不刷新

		CLabel label_miaoshu = projectGuiUtil.createCLabel(composite_33, title, R.industrial_place); // 描述
		label_miaoshu.setFont(swtResources.getBoldFont(FontResources.f10));
		label_miaoshu.setForeground(swtResources.getColor(R.color_blue0));

		projectGuiUtil.createStyledText(composite_33, tip, 23, 1);

		CLabel label_lijiqifang = projectGuiUtil.createCLabelLink(composite_33, SWT.RIGHT, Messages.code_invitedesin, R.industrial_click);
		label_lijiqifang.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label_lijiqifang.addMouseListener(new MouseClickListener() {

			@Override
			public void mouseClick(MouseEvent e) {
				// Opens the preview for the key captured when the section was built, attached to
				// the current code shell.
				MainCtrl.getInstance().openPreview(previewKey, getCodeShell());
			}
		});
	}

	private void addPopupSettings(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		gd_composite.horizontalSpan = 2;
		composite.setLayoutData(gd_composite);

		// Four columns because each numeric field adds a label, a text box, a unit label and a tip
		// label, so each field fills exactly one row.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.marginLeft = 20;
		composite.setLayout(gridLayout);

		Text autoHideTimeText = createSecondsField(composite, Messages.code_autohide, Messages.code_autohideti);
		// This "name" must equal a Gc2MobileCfgForm property: setControlValues and collectFormData
		// match controls by it, and saveOrUpate only considers properties starting with "invite".
		autoHideTimeText.setData("name", "inviteAutoHideTime");

		Text showIntervalTimeText = createSecondsField(composite, Messages.code_repeatpopup, Messages.code_repeatpopupti);
		showIntervalTimeText.setData("name", "inviteShowInviteIntervalTime");

		// Same field layout as the seconds fields, but with the base_lemon unit label in place of
		// seconds.
		Text intervalCountText = createNumberField(composite, Messages.code_popupdegre, Messages.code_popupdegreti, Messages.base_lemon);
		intervalCountText.setData("name", "inviteShowInviteIntervalCount");
	}

	private Button createOptionButton(Composite parent, String text, String key) {
		Button button = projectGuiUtil.createButton(parent, SWT.RADIO, text, null);
		return button;
	}

	private void addCheckOptions(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd_composite = new GridData(GridData.FILL_HORIZONTAL);
		gd_composite.horizontalSpan = 2;
		composite.setLayoutData(gd_composite);

		// One column, so each check box sits on its own row.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 25;
		composite.setLayout(gridLayout);

		Button _hidePopupBtn = projectGuiUtil.createButton(composite, SWT.CHECK, Messages.code_popupleak, null);
		_hidePopupBtn.setData("name", "inviteShowInviteHideFloat");

		Button offlineButton = projectGuiUtil.createButton(composite, SWT.CHECK, Messages.code_serviceline, null);
		offlineButton.setData("name", "inviteDisabledWhenCsOff");

		Button dialogInviteCacheButton = projectGuiUtil.createButton(composite, SWT.CHECK, Messages.code_diloguepass, null);
		dialogInviteCacheButton.setData("name", "inviteDisabledWhenDialoged");
	}

	/**
	 * Shortcut for a numeric field whose unit label is seconds.
	 */
	private Text createSecondsField(Composite parent, String title, String tip) {
		return createNumberField(parent, title, tip, Messages.base_second);
	}

	private Text createNumberField(Composite parent, String title, String tip, String unit) {
		projectGuiUtil.createLabel(parent, 0, title);
		Text text = projectGuiUtil.createText(parent, SWT.BORDER, Integer.valueOf(5), null);
		// Input is limited through the digits listener with a limit of 5.
		SWTUtil.setTextDigitsListener(text, 5);
		// Width hint of 35 pixels; -1 is SWT.DEFAULT, leaving the height to the control.
		GridData gd = new GridData(35, -1);
		text.setLayoutData(gd);
		text.setBackground(swtResources.getColor(R.color_white));

		projectGuiUtil.createLabel(parent, 0, unit);
		// With a null tip only three cells are created, which is why the auto-invite row below
		// uses a three-column layout.
		if (tip != null) {
			projectGuiUtil.createLabel(parent, 0, tip);
		}
		return text;
	}

	/**
	 * A 5px-high blank row spanning three columns.
	 */
	private void addSpacer(Composite parent) {
		Label spacer = projectGuiUtil.createLabel(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		gd.heightHint = 5;
		spacer.setLayoutData(gd);
	}

	private void addInviteTimeRows(Composite parent) {
		// An empty four-column row; nothing is placed in it here, so it only takes up layout
		// space.
		Composite periodRow = new Composite(parent, SWT.NONE);
		GridData periodGd = new GridData(GridData.FILL_HORIZONTAL);
		periodGd.horizontalSpan = 2;
		periodRow.setLayoutData(periodGd);
		GridLayout periodLayout = frameUtil.createGridLayout(4);
		periodLayout.marginLeft = 25;
		periodRow.setLayout(periodLayout);

		Composite autoInviteRow = new Composite(parent, SWT.NONE);
		GridData autoInviteGd = new GridData(GridData.FILL_HORIZONTAL);
		autoInviteGd.horizontalSpan = 2;
		autoInviteRow.setLayoutData(autoInviteGd);
		// Three columns because the auto-invite field is created with a null tip and adds only
		// label, text and unit.
		GridLayout autoInviteLayout = new GridLayout(3, false);
		autoInviteLayout.marginLeft = 20;
		autoInviteRow.setLayout(autoInviteLayout);
		Text inviteTime = createSecondsField(autoInviteRow, Messages.code_popuptime, null);
		inviteTime.setData("name", "inviteAutoInviteTime");

		Composite timePeriodRow = new Composite(parent, SWT.NONE);
		GridData timePeriodGd = new GridData(GridData.FILL_HORIZONTAL);
		timePeriodGd.horizontalSpan = 2;
		timePeriodRow.setLayoutData(timePeriodGd);
		GridLayout timePeriodLayout = frameUtil.createGridLayout(4);
		timePeriodLayout.marginTop = 0;
		timePeriodLayout.marginLeft = 25;
		timePeriodRow.setLayout(timePeriodLayout);
		projectGuiUtil.createRightLabel(timePeriodRow, Messages.code_perodotrtims + "：");
		// The start and end pickers begin at 00:00:00 and 23:59:59, a full day, until initData
		// overwrites them with stored values.
		startTime = projectGuiUtil.createTimes(timePeriodRow, "00:00:00"); // 起始时间
		startTime.setData("name", "inviteStartTime");
		projectGuiUtil.createLabel(timePeriodRow, 0, Messages.base_to);
		CDateTime endTime = projectGuiUtil.createTimes(timePeriodRow, "23:59:59"); // 结束时间
		endTime.setData("name", "inviteEndTime");
	}

	public void addListener() {
		Composite composite = getCodeShell().getSelectedCodeItem();
		if (composite != null) {
			Gc2BasicCfgForm _basicCfg = (Gc2BasicCfgForm) composite.getData("value");
			// An item without a stored config closes the popup, yet initData below still runs and
			// reports the missing data.
			if (_basicCfg == null) {
				close();
			} else {
				try {
					basicCfg = (Gc2BasicCfgForm) BeanUtils.cloneBean(_basicCfg);
				} catch (Exception e) {
					basicCfg = _basicCfg;
				}
				// Breadcrumb shows the code's name followed by the invite settings title.
				updateNavigation(new String[] { basicCfg.getCodeName(), Messages.bar_invitedset });
			}
		}
		// Called whether or not an item is selected; initData does its own checks and shows the
		// error itself.
		initData();
	}

	/**
	 * This form reports no validation error.
	 */
	public String getValidationError() {
		return null;
	}

	@Override
	public void initData() {
		try {
			// Cleared first so a failed lookup leaves no config from an earlier call behind.
			mobileCfg = null;
			Composite composite = getCodeShell().getSelectedCodeItem();
			if (composite == null) {
				// 初始化错误
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			// This local shadows the field, so the form is filled from the item's stored object,
			// not from the clone made in addListener.
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm) composite.getData("value");
			if (basicCfg == null) {
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			mobileCfg = basicCfg.getMobileCfg();
			if (mobileCfg != null) {
				// The property map is keyed by property names, and setControlValues puts each
				// value into the control whose "name" matches.
				Map mobileCfgMap = KSUtil.setBean2Map(mobileCfg);
				// 初始化数据
				frameUtil.setControlValues(contentComposite, mobileCfgMap);
			}
		} catch (Exception e) {
			// Any exception is only printed, and the controls keep whatever values they already
			// had.
			PrintInfoUtil.print(e);
		}
	}

	public void reset() {
	}

	@Override
	public boolean saveOrUpate() {
		// basicCfg is still null when addListener found no selected item, so the item is looked up
		// again here.
		if (basicCfg == null) {
			Composite composite = getCodeShell().getSelectedCodeItem();
			if (composite == null) {
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return false;
			}
			basicCfg = (Gc2BasicCfgForm) composite.getData("value");
			if (basicCfg == null) {
				KSPromptDialog.showError(getFrameShell(), Messages.err_gc_noinitdata, true);
				return false;
			}
		}
		final Gc2MobileCfgForm _mobileCfg = basicCfg.getMobileCfg();
		// With no mobile config on the item nothing is sent and the popup stays open.
		if (_mobileCfg != null) {
			final List<PropertyDescriptor> changed = new ArrayList<PropertyDescriptor>();
			BeanUtilsBean util = BeanUtilsBean.getInstance();
			final PropertyDescriptor[] props = util.getPropertyUtils().getPropertyDescriptors(Gc2MobileCfgForm.class);
			Map map = new HashMap();
			// Collected values are keyed by each control's "name", as set in the add methods.
			frameUtil.collectFormData(contentComposite, map);
			// codeId comes from the mobileCfg captured by initData, so initData must have found a
			// mobile config before saving.
			map.put("codeId", mobileCfg.getCodeId());
			// 将页面的数据通过BEAN转换一下
			final Gc2MobileCfgForm newMobileCfg = new Gc2MobileCfgForm();
			// Converts the collected map into a typed bean so that each value can be compared with
			// the stored config through the same getters.
			SWTUtil.map2Bean(map, newMobileCfg);

			boolean isEdit = false;
			final Object[] noargs = new Object[0];
			for (PropertyDescriptor prop : props) {
				String propName = prop.getName();
				if (!propName.startsWith("invite"))
					continue;
				changed.add(prop);

				Object b2 = null;
				Method getter = prop.getReadMethod(); // Read方法
				try {
					b2 = getter.invoke(newMobileCfg, noargs);
					// After the first difference is found, the stored values are no longer read;
					// for example, if inviteAutoHideTime differs, the remaining properties are
					// only read from the new bean.
					if (!isEdit) {
						Object b1 = getter.invoke(_mobileCfg, noargs);
						if (!KSUtil.eq(b1, b2)) {
							isEdit = true;
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				// Replaces the raw form value in the map with the bean's value; if the getter
				// threw, null is stored under that name.
				map.put(propName, b2);
			}

			if (isEdit) {
				// The whole map, including codeId and the invite values, is sent with the
				// inviteSet action, and the callback runs when the update succeeds.
				getCodeCtrl().updatePhoneCfg(map, GcConstant.PhoneGCAction.inviteSet, this,
						new KsCommCommandImpl(this) {
							@Override
							public void onSuccess(Object obj) {
								// 数据更新成功
								if (_mobileCfg != newMobileCfg) {
									// Copies each invite value into the item's in-memory mobile
									// config so that it matches what was just saved.
									for (PropertyDescriptor prop : changed) {
										try {
											Method getter = prop.getReadMethod();
											Method writer = prop.getWriteMethod();
											Object b2 = getter.invoke(newMobileCfg, noargs);
											PrintInfoUtil.print(prop.getName() + ":" + b2);
											writer.invoke(_mobileCfg, b2);
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}
									}
								}
								// The popup closes from this callback only when the update
								// succeeds.
								PhonecodeInviteSet.this.close();
							}
						});
			} else {
				// 基本配置没有变化
				close();
			}
		}
		return false;
	}

}
