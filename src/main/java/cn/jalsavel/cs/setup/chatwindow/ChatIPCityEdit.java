/*
 * A dialog for adding or editing one IP correction record, which maps a single IP or an IP range
 * to a province and city. createInnerContent builds the form and fills it from the OcIpReviseForm.
 * The two type radios then decide whether the single-address field or the begin/end fields are
 * shown. saveOrUpate checks the visible fields, writes them back onto the same form object and
 * sends it through the AutoAssignCtrl. On success the owning ChatIPCity list is refreshed and the
 * dialog closes.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcIpReviseForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * IP地址修正信息编辑
 */
public class ChatIPCityEdit extends KSFrameDialog {
	/**
	 * The record being edited. It seeds the fields and is also the object sent on save; a non-null
	 * id means update, otherwise add.
	 */
	private OcIpReviseForm form;

	/**
	 * 自动分配控制器
	 */
	private AutoAssignCtrl autoAssignCtrl;

	/**
	 * Owning list. It supplies the parent shell, so it must be non-null in the constructor, and it
	 * is reloaded after a successful save.
	 */
	private ChatIPCity ipCity;

	/**
	 * The only widget read to decide the record type: selected means type 0 (single IP), otherwise
	 * type 1 (range).
	 */
	private Button singleIpRadio;

	private Text ipAddressText;
	private Text beginIpText;
	private Text endIpText;
	private Text ipSourceText;
	private Text remarkText;

	/**
	 * Receives validation hint tips and is laid out again whenever fields are shown or hidden.
	 */
	private Composite contentPanel;

	public ChatIPCityEdit(ChatIPCity ipCity, OcIpReviseForm ipForm, AutoAssignCtrl autoAssignCtrl) {
		super(ipCity.getShell());
		this.form = ipForm;
		this.autoAssignCtrl = autoAssignCtrl;
		this.ipCity = ipCity;
	}

	@Override
	public void createInnerContent(Composite container) {
		if (form != null && form.getId() != null) {
			this.setCompactTitle("修改IP修正记录");
		} else {
			this.setCompactTitle("新增IP修正记录");
		}

		contentPanel = new KsEnableVisiblePanel(container, SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout contentLayout = new GridLayout(2, false);
		contentLayout.marginTop = 10;
		contentLayout.marginLeft = 10;
		contentLayout.marginBottom = 20;
		contentLayout.marginRight = 55;
		contentLayout.verticalSpacing = 10;
		contentPanel.setLayout(contentLayout);
		contentPanel.setBackground(swtResources.getColor(R.color_grayf8));
		contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		// 类型
		{
			CLabel titleLabel = projectGuiUtil.createCLabel(contentPanel, SWT.RIGHT, " 修正类型：");
			GridData labelLayoutData = new GridData();
			labelLayoutData.horizontalAlignment = SWT.RIGHT;
			titleLabel.setLayoutData(labelLayoutData);
			// Draws a red required-field asterisk at x 0, vertically centred; the label text
			// starts with a space so the mark has room. For a client height of 20 and an asterisk
			// height of 14, y = (20 - 14) / 2 = 3.
			titleLabel.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					CLabel label = ((CLabel) event.widget);
					Rectangle rect = label.getClientArea();
					GC gc = event.gc;
					String text = "*";
					Point extent = gc.textExtent(text);
					int y = (rect.height - extent.y) / 2;
					gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
					gc.drawString(text, 0, y, true);
				}
			});

			Composite typePanel = new Composite(contentPanel, SWT.NONE);
			typePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			typePanel.setLayout(new GridLayout(2, false));

			singleIpRadio = projectGuiUtil.createButton(typePanel, SWT.RADIO, "单个IP", null);
			Button ipRangeRadio = projectGuiUtil.createButton(typePanel, SWT.RADIO, "IP段", null);

			// 默认选中“单个IP”类型
			Integer value = form.getType();
			// A null or 0 type selects "single IP" and 1 selects "range". Any other value leaves
			// both radios unselected as created.
			if (value == null || NumberUtils.isEqualsInt(value, 0)) {
				singleIpRadio.setSelection(true);
				ipRangeRadio.setSelection(false);
			} else if (NumberUtils.isEqualsInt(value, 1)) {
				singleIpRadio.setSelection(false);
				ipRangeRadio.setSelection(true);
			}
		}

		// 创建其他文本输入框
		ipAddressText = createTextField(contentPanel, "IP地址", 30);
		// The single-IP field shows the begin IP, because a single address is saved into beginIp
		// as well.
		ipAddressText.setText(KSUtil.getString(form.getBeginIp()));
		beginIpText = createTextField(contentPanel, "开始IP", 30);
		beginIpText.setText(KSUtil.getString(form.getBeginIp()));
		endIpText = createTextField(contentPanel, "结束IP", 30);
		endIpText.setText(KSUtil.getString(form.getEndIp()));
		ipSourceText = createLabeledText(contentPanel, "修正IP来源省市为", "输入IP地址对应的省份城市，例如：福建省厦门市", 30, true);
		ipSourceText.setText(KSUtil.getString(form.getIpInfo()));
		remarkText = createLabeledText(contentPanel, "IP修正说明", null, 50, false);
		remarkText.setText(KSUtil.getString(form.getRemark()));

		//绘制按钮条
		this.createDefaultButtonBar(container);

		// 绑定事件
		bindTypeSwitch();

		// This runs after bindTypeSwitch so that the Selection it raises reaches the visibility
		// listener and hides the fields that do not apply to the initial type.
		SWTUtil.doSwtEvent(singleIpRadio, SWT.Selection);
	}

	/**
	 * The listener sits only on the single-IP radio. SWT sends Selection to a radio both when it
	 * gains and when it loses selection, so choosing "IP段" also lands here with getSelection()
	 * false.
	 */
	private void bindTypeSwitch() {
		singleIpRadio.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.widget;
				if (button.getSelection()) {
					// 单个IP
					Control ipAddressTitle = (Control) ipAddressText.getData(KS.TEXT);
					ipAddressText.setVisible(true);
					ipAddressTitle.setVisible(true);

					Control beginIpTitle = (Control) beginIpText.getData(KS.TEXT);
					beginIpText.setVisible(false);
					beginIpTitle.setVisible(false);

					Control endIpTitle = (Control) endIpText.getData(KS.TEXT);
					endIpText.setVisible(false);
					endIpTitle.setVisible(false);
				} else {
					// IP段
					Control ipAddressTitle = (Control) ipAddressText.getData(KS.TEXT);
					ipAddressText.setVisible(false);
					ipAddressTitle.setVisible(false);

					Control beginIpTitle = (Control) beginIpText.getData(KS.TEXT);
					beginIpText.setVisible(true);
					beginIpTitle.setVisible(true);

					Control endIpTitle = (Control) endIpText.getData(KS.TEXT);
					endIpText.setVisible(true);
					endIpTitle.setVisible(true);
				}
				// 由于隐藏了某些组件，需要重新计算布局，才可以重新调整显示状态
				Composite parent = button.getParent();
				parent.layout();
				contentPanel.layout();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	@Override
	public boolean saveOrUpate() {
		try {
			//表单数据验证
			String methodName = null;
			if (form != null && form.getId() != null) {
				methodName = "nv2015_iprevise_update";
			} else {
				methodName = "nv2015_iprevise_add";
			}

			String beginIp = null, endIp = null;
			// In single mode only beginIp is written; endIp keeps whatever value form already had.
			if (singleIpRadio.getSelection()) {
				// 单个IP
				form.setType(0);
				beginIp = ipAddressText.getText().trim();
				if ("".equals(beginIp)) {
					String errorMsg = KSValidateDialog.notEmptyMessage("IP地址");
					addHintTip(contentPanel, errorMsg);
					return false;
				}
				if (KSValidateUtil.isInvalidIp(beginIp)) {
					String errorMsg = KSValidateDialog.invalidIpMessage("IP地址");
					addHintTip(contentPanel, errorMsg);
					return false;
				}
				form.setBeginIp(beginIp);
			} else {
				// IP段
				form.setType(1);
				beginIp = beginIpText.getText().trim();
				if ("".equals(beginIp)) {
					String errorMsg = KSValidateDialog.notEmptyMessage("开始IP");
					addHintTip(contentPanel, errorMsg);
					return false;
				}
				if (KSValidateUtil.isInvalidIp(beginIp)) {
					String errorMsg = KSValidateDialog.invalidIpMessage("开始IP");
					addHintTip(contentPanel, errorMsg);
					return false;
				}
				endIp = endIpText.getText().trim();
				if ("".equals(endIp)) {
					String errorMsg = KSValidateDialog.notEmptyMessage("结束IP");
					addHintTip(contentPanel, errorMsg);
					return false;
				}
				if (KSValidateUtil.isInvalidIp(endIp)) {
					String errorMsg = KSValidateDialog.invalidIpMessage("结束IP");
					addHintTip(contentPanel, errorMsg);
					return false;
				}
				form.setBeginIp(beginIp);
				form.setEndIp(endIp);
			}
			String ipSource = ipSourceText.getText().trim();
			if ("".equals(ipSource)) {
				String errorMsg = KSValidateDialog.notEmptyMessage("IP来源省市");
				addHintTip(contentPanel, errorMsg);
				return false;
			}
			form.setIpInfo(ipSource);
			String remark = remarkText.getText().trim();
			form.setRemark(remark);

			// 执行保存或更新
			setProgressVisible(true);
			autoAssignCtrl.updateClientSettingsForm(methodName, new KsCommCommandImpl(this) {
				@Override
				public void execute(Object resultData) {
					// 刷新ipCity的表格
					if (ipCity != null) {
						// Refreshes the owner's table before this dialog's shell is closed. The
						// disposed check avoids closing a shell that is already gone.
						ipCity.addSaveButton();
						ipCity.initData();
					}

					// 关闭当前窗口
					Shell frameShell = getFrameShell();
					if (frameShell != null && !frameShell.isDisposed()) {
						getFrameShell().close();
					}
				}
			}, form);
		} catch (Exception e1) {
			PrintInfoUtil.print("保存IP地址", e1);
			setProgressVisible(false);
			return false;
		}
		// This is true once validation passes and the save request has started.
		return true;
	}

	/**
	 * A required field with no tip line.
	 */
	private Text createTextField(Composite container, String labelText, int textLimit) {
		return createLabeledText(container, labelText, null, textLimit, true);
	}

	/**
	 * Adds a right-aligned label and a bordered text box as one two-column row. If tip is given,
	 * it adds a row of its own spanning both columns, indented 130 pixels. A textLimit of 0 or
	 * less leaves the box unlimited; the dialog uses 30 for IPs and the source and 50 for the
	 * remark.
	 */
	private Text createLabeledText(Composite container, String labelText, String tip, int textLimit, boolean showRequireSign) {
		CLabel titleLabel = projectGuiUtil.createCLabel(container, SWT.RIGHT, " " + labelText + "：");
		GridData labelLayoutData = new GridData();
		labelLayoutData.horizontalAlignment = SWT.RIGHT;
		titleLabel.setLayoutData(labelLayoutData);

		if (showRequireSign) {
			titleLabel.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					CLabel label = ((CLabel) event.widget);
					Rectangle rect = label.getClientArea();
					GC gc = event.gc;
					String text = "*";
					Point extent = gc.textExtent(text);
					int y = (rect.height - extent.y) / 2;
					gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
					gc.drawString(text, 0, y, true);
				}
			});
		}
		Text textField = projectGuiUtil.createText(container, SWT.BORDER);
		GridData textLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		textLayoutData.heightHint = 15;
		textField.setFont(swtResources.getFont(FontResources.f10, SWT.NORMAL));
		textField.setLayoutData(textLayoutData);
		textField.setBackground(swtResources.getColor(R.color_white));
		if (textLimit > 0) {
			textField.setTextLimit(textLimit);
		}
		if (tip != null) {
			StyledText tipText = projectGuiUtil.createStyledText(container, tip);
			GridData tipLayoutData = new GridData(GridData.FILL_HORIZONTAL);
			tipLayoutData.horizontalSpan = 2;
			tipLayoutData.horizontalIndent = 130;
			tipText.setLayoutData(tipLayoutData);
		}
		// This link back to the label is what bindTypeSwitch reads to hide or show the label with
		// its field.
		textField.setData(KS.TEXT, titleLabel);
		return textField;
	}

	@Override
	public void initShellLayout(Shell shell) {
		// Fixed dialog size in pixels, independent of which type's fields are visible.
		shell.setSize(490, 300);
	}
}
