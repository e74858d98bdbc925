/*
 * Builds a dialog shell for viewing and editing a messaging-channel visitor's profile as a
 * two-column form of labels, read-only rows, editable fields and combos. Each value control is
 * tagged with a KS.NAME key so the frame utilities can fill and collect values by name. loadData
 * fills the industry combo and, given an id, queries the visitor record, rewrites service ids,
 * times and sex codes into display text and pushes the result into the form. The fetched record is
 * kept in visitorInfo, and both saving and the smart-card button return without acting until a
 * load has stored one. Saving sends selected form values with a method name and channel type and
 * hides the shell on success.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.ui.KSCommonShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.shortcut.ShortcutCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;
import cn.jalsavel.web.form.weixin.WxTagsForm;
import cn.jalsavel.web.form.weixin.WxVisitorInfoForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class KSMciroEditeDatum extends KSCommonShell {

	private Composite formPanel;
	private KSMicroTagPanel tagPanel;
	private Combo industryCombo;
	private Text phoneText;
	private Text emailText;
	/**
	 * Set only by a successful visitor query in loadData; while null, saveVisitorInfo and the
	 * smart-card button return immediately.
	 */
	private WxVisitorInfoForm visitorInfo;

	/**
	 * Filled lazily by getShortcutCtrl; always read through that method.
	 */
	private ShortcutCtrl shortcutCtrl;

	public KSMciroEditeDatum(Composite parent) {
		super(parent);
	}

	@Override
	public void createBody() {
		getShell().setText(Messages.micro_editedatum);
	}

	@Override
	public void addMainContent(Composite parent) {

		// 表单面板
		formPanel = new Composite(parent, SWT.NONE);
		formPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		// Two columns, label left and value control right, so each row helper adds exactly two
		// children and keeps rows aligned.
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 10;
		gl.marginLeft = 10;
		gl.marginRight = 15;
		formPanel.setLayout(gl);
		formPanel.setBackground(swtResources.getColor(R.color_white));
		formPanel.setBackgroundMode(SWT.INHERIT_FORCE);

		// 表单区域
		createFieldRow(formPanel, Messages.micro_nickname,"wxNick");
		createFieldRow(formPanel, Messages.micro_account,"wxId");
		createFieldRow(formPanel, Messages.micro_area,"wxCity");
		createFieldRow(formPanel, Messages.micro_sex,"wxSex");
		createTextField(formPanel, Messages.micro_actual, 30,"realName");

		createLabel(formPanel, Messages.micro_group);
		Combo groupCombo = projectGuiUtil.createCombo(formPanel, SWT.READ_ONLY);
		groupCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The group combo is not kept in a field; it is reached only through its "groupId" name
		// when the form is filled and collected.
		groupCombo.setData(KS.NAME,"groupId");

		createLabel(formPanel, Messages.micro_tag);
		tagPanel = new KSMicroTagPanel(formPanel, null, SWT.NONE);
		tagPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createTextField(formPanel, Messages.micro_address, 100,"addr");
		phoneText = createTextField(formPanel, Messages.micro_phone, 20,"phone");
		emailText = createTextField(formPanel, Messages.micro_email, 50,"email");
		createTextField(formPanel, Messages.micro_comname, 50,"compName");

		createLabel(formPanel, Messages.micro_trade);
		industryCombo = projectGuiUtil.createCombo(formPanel, SWT.READ_ONLY);
		industryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		industryCombo.setData(KS.NAME,"industry");

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Fixes the remark box at 60 pixels high so the wrapped, scrolling text has room for
		// several lines.
		gd.heightHint = 60;

		createLabel(formPanel, Messages.micro_remarks);
		Text remarkText = projectGuiUtil.createText(formPanel, SWT.V_SCROLL | SWT.BORDER | SWT.WRAP);
		remarkText.setLayoutData(gd);
		remarkText.setTextLimit(200);
		remarkText.setData(KS.NAME,"remark");

		// These rows show the display strings loadData writes into the map, not the raw bean
		// values.
		createFieldRow(formPanel, Messages.micro_num,"dialogCount");
		createFieldRow(formPanel, Messages.micro_service,"joinCsIds");
		createFieldRow(formPanel, Messages.micro_touchtime,"lastDialogTime");

		Composite buttonBar = new Composite(formPanel, 1024);
		// END alignment with grabbing in both directions lets the bar take the spare vertical
		// space and sit at the bottom; the span covers both form columns.
		GridData br = new GridData(SWT.FILL, GridData.END, true, true);
		br.horizontalSpan = 2;
		buttonBar.setLayoutData(br);
		buttonBar.setLayout(new GridLayout(4, false));

		// 按钮工具条
		projectGuiUtil.createLabel(buttonBar).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectGuiUtil.createFocusButton(buttonBar, Messages.base_save, new Listener() {
			@Override
			public void handleEvent(Event event) {
				saveVisitorInfo();
			}
		});

		// 如果有权限使用智能卡片功能
		if (getShortcutCtrl().memoryService.hasService(IncrementServices.AF_SMARTCARD.name())) {
			projectGuiUtil.createFocusButton(buttonBar, Messages.base_smartmsg, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (visitorInfo == null) {
						return;
					}
					// Maps the account type to a channel name: 3 miniapp, 4 microblog, 5 douyin, 6
					// wxkf, 7 qywx; any type not matched keeps "weixin".
					Integer accountType = visitorInfo.getAccountType();
					String channelType = "weixin";
					if (NumberUtils.isEqualsInt(accountType, 3)) {
						channelType = "miniapp";
					} else if (NumberUtils.isEqualsInt(accountType, 4)) {
						channelType = "microblog";
					} else if (NumberUtils.isEqualsInt(accountType, 5)) {
						channelType = "douyin";
					} else if (NumberUtils.isEqualsInt(accountType, 6)) {
						channelType = "wxkf";
					} else if (NumberUtils.isEqualsInt(accountType, 7)) {
						channelType = "qywx";
					}
					OcVisitorCardForm ocVisitorCardForm = new OcVisitorCardForm();
					ocVisitorCardForm.setChannelType(channelType);
					ocVisitorCardForm.setVisitorId(visitorInfo.getWxId());
					// The card is requested for the visitor's last record id; the callback is
					// bound to this shell and clears the loading state on success.
					getShortcutCtrl().requestSmartCard(visitorInfo.getLastRecId(), ocVisitorCardForm, new KsCommCommandImpl(KSMciroEditeDatum.this) {
						@Override
						public void onSuccess(Object object) {
							Map<String,String> resultMap = (Map<String,String>)object;
							if(visitorInfo.getWxId().equals(resultMap.get("visitorId"))){
							}
							setLoading(false);
						}
					});
				}
			});
		}

		projectGuiUtil.createLabel(buttonBar).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite statusBar = new Composite(parent, SWT.NONE);

		Image statusImage = swtResources.getImage(R.insideBar_bottomback);

		GridData gdSta = new GridData(GridData.FILL_HORIZONTAL);
		// The status bar's height is taken from its background image, so the image fits the bar's
		// height exactly.
		gdSta.heightHint = statusImage.getBounds().height;
		statusBar.setLayoutData(gdSta);
		statusBar.setLayout(frameUtil.createLayout(3));
		statusBar.setBackgroundImage(statusImage);
		statusBar.setBackgroundMode(SWT.INHERIT_FORCE);

		addStatusArea(statusBar);

		initData();
		addResizeListener();

		// 布局啊
		resizeShell(420, formPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 90);

		frameUtil.roundCorners(getShell(), 6);
	}

	private void addResizeListener() {
		formPanel.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				// The tag panel is laid out first so the form's layout pass uses the panel's
				// updated arrangement at the new width.
				tagPanel.layout();
				formPanel.layout();
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
	}

	public void loadData(String wxId) {

		List<WxTagsForm> wxTagsList = new ArrayList<WxTagsForm>();
		WxTagsForm tag1 = new WxTagsForm();
		tag1.setTagColor(swtResources.getColorValue(R.color_red));
		tag1.setTagName("在线客服");
		wxTagsList.add(tag1);
		tag1 = new WxTagsForm();
		tag1.setTagColor(swtResources.getColorValue(R.color_green0));
		tag1.setTagName("免费电话");
		wxTagsList.add(tag1);
		tag1 = new WxTagsForm();
		tag1.setTagColor(swtResources.getColorValue(R.color_blue));
		tag1.setTagName("微客服");
		wxTagsList.add(tag1);

		// Each returned industry name becomes a combo item and is also stored under its index as a
		// string key; select(0) runs even when the list is null, and SWT ignores that call on an
		// empty combo. Errors are ignored here.
		getShortcutCtrl().editMicroDaumData("nv_csi_companyInfo_industryList",null, new KsCommCommand() {

			@Override
			public void doException(Throwable exception) {
			}

			@Override
			public void doCallback(Object object) {
				List<Map> list = (List<Map>) object;
				if (list != null) {
					int i = 0;
					for (Map map : list) {
						industryCombo.add(KSUtil.getString(map.get("industryName")));
						// For example, the second entry is stored under the key "1".
						industryCombo.setData(i + "", KSUtil.getString(map.get("industryName")));
						i++;
					}
				}
				industryCombo.select(0);
			}
		});

		// With an empty id no query is made; an empty map is passed to fillControls instead.
		if (KSUtil.isNotEmpty(wxId)) {
			// 得到访客信息
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("wxId", wxId);
			String method = "wx_queryVisitorInfo";
			// The method name depends on KS.isNewLongurl; the channel type is looked up from the
			// id through KSMicroCtrl.
			if (KS.isNewLongurl) {
				method = "wechat_queryVisitorInfo";
			}
			paramMap.put("channelType", KSMicroCtrl.getInstance().getAccountTypeName(wxId));
			getShortcutCtrl().editMicroDaumData(method, paramMap, new KsCommCommandImpl(getShell()) {
				@Override
				public void onSuccess(Object object) {
					if (object instanceof WxVisitorInfoForm) {
						visitorInfo = (WxVisitorInfoForm) object;
						if (visitorInfo == null) {
							visitorInfo = new WxVisitorInfoForm();
						}
						// Converting the bean to a map keyed by property names lets fillControls
						// match them to the controls' KS.NAME tags.
						Map dataMap = KSUtil.setBean2Map(visitorInfo);

						Integer wxSex = visitorInfo.getWxSex();
						String joinCsIds = visitorInfo.getJoinCsIds();
						// The id list is turned into service names, skipping ids with no name, and
						// the trailing comma is cut: "12,15" with only 12 known as "Sales" gives
						// "Sales," then "Sales". If no id resolves, the raw id string is shown.
						if (KSUtil.isNotEmpty(joinCsIds)) {
							List<Integer> list = KSUtil.String2ListInteger(joinCsIds);
							if (list != null) {
								StringBuilder sb = new StringBuilder();
								for (Integer id : list) {
									String csName = getShortcutCtrl().memoryService.getCustInfoName(id);
									if (csName != null) {
										sb.append(csName).append(",");
									}
								}
								String s = sb.toString();
								if (KSUtil.isNotEmpty(s)) {
									joinCsIds = s.substring(0, s.length() - 1);
								}
							}
						}

						dataMap.put("joinCsIds", KSUtil.getString(joinCsIds));
						// The last dialog time replaces the raw value with a timestamp string for
						// its read-only row.
						dataMap.put("lastDialogTime",KSUtil.dateToTimestampString(visitorInfo.getLastDialogTime()));

						// Code 1 shows the men label and 2 the women label; any other code leaves
						// the value setBean2Map produced.
						if (wxSex != null) {
							if (wxSex == 1) {
								dataMap.put("wxSex", Messages.base_men);
							} else if (wxSex == 2) {
								dataMap.put("wxSex", Messages.base_women);
							}
						}
						ResourceUiInterface.frameUtil.fillControls(formPanel, dataMap);
					}
				}
			});
		} else {
			Map dataMap = new HashMap();
			frameUtil.fillControls(formPanel, dataMap);
		}
		formPanel.layout();
	}

	/**
	 * Returns the field so callers can keep references, as done for the phone and email fields.
	 */
	private Text createTextField(Composite parent, String labelText, int limit, String name) {
		createLabel(parent, labelText);

		Text textField = projectGuiUtil.createText(parent, SWT.BORDER);

		textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		textField.setTextLimit(limit);
		textField.setData(KS.NAME,name);

		return textField;
	}

	private void createFieldRow(Composite parent, String labelText,String name) {
		createLabel(parent, labelText);
		// A read-only Text rather than a Label is used so the value can be selected and copied.
		Text textLabel = projectGuiUtil.createText(formPanel, SWT.WRAP | SWT.READ_ONLY);
		textLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 去掉前面选择文字的模式
		textLabel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				final Widget widget = e.widget;
				if (widget instanceof Text) {
					((Text) widget).clearSelection();
				}
			}
		});
		textLabel.setData(KS.NAME,name);
	}

	private void createLabel(Composite parent, String labelText) {
		// A full-width colon is appended to every label text.
		Label nameLabel = projectGuiUtil.createLabel(parent, SWT.RIGHT, labelText + "：");

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		nameLabel.setLayoutData(gd);
	}

	private void saveVisitorInfo() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// All named controls are collected, but only the keys copied below are sent, so the
		// read-only rows never reach the server.
		frameUtil.collectFormData(formPanel, dataMap);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (visitorInfo == null) {
			return;
		}
		paramMap.put("wxId", visitorInfo.getWxId());
		paramMap.put("realName", dataMap.get("realName"));
		paramMap.put("addr", dataMap.get("addr"));
		paramMap.put("phone", dataMap.get("phone"));
		paramMap.put("email", dataMap.get("email"));
		paramMap.put("compName", dataMap.get("compName"));
		paramMap.put("remark", dataMap.get("remark"));
		paramMap.put("groupId", dataMap.get("groupId"));
		paramMap.put("industry", dataMap.get("industry"));

		String method = "wx_updateVisitor";
		if (KS.isNewLongurl) {
			method = "wechat_updateVisitorInfo";
		}
		String channelType = "";
		// Same account-type mapping as the smart-card button, except unmatched types send an empty
		// channel type here instead of "weixin".
		Integer accountType = visitorInfo.getAccountType();
		if (NumberUtils.isEqualsInt(accountType, 3)) {
			channelType = "miniapp";
		}else if (NumberUtils.isEqualsInt(accountType, 4)) {
			channelType = "microblog";
		}else if (NumberUtils.isEqualsInt(accountType, 5)) {
			channelType = "douyin";
		}else if (NumberUtils.isEqualsInt(accountType, 6)) {
			channelType = "wxkf";
		}else if (NumberUtils.isEqualsInt(accountType, 7)) {
			channelType = "qywx";
		}
		paramMap.put("channelType", channelType);
		getShortcutCtrl().editMicroDaumData(method, paramMap, new KsCommCommandImpl(getShell()) {
			@Override
			public void onSuccess(Object object) {
				// The shell is hidden only if still alive, then the success prompt is shown
				// against it.
				if (!getOwner().isDisposed()) {
					getOwner().setVisible(false);
				}
				KSPromptDialog.showPrompt(getOwner(), Messages.ok_save, true);
			}

			@Override
			public void doException(Throwable exception) {
				// The default handling runs first, then the exception is shown to the user in a
				// dialog.
				super.doException(exception);
				KSPromptDialog.showException(getOwner(), exception);
			}
		});
	}

	private ShortcutCtrl getShortcutCtrl() {
		// Resolved once on first use and reused for every later request from this shell.
		if (shortcutCtrl == null) {
			shortcutCtrl = MainCtrl.getInstance().getShortcutCtrl();
		}
		return shortcutCtrl;
	}
}
