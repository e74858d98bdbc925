/*
 * Builds a dialog for starting a conversation with an agent of another company. The user types a
 * company ID, and when that field loses focus, initData asks the server for the company's agents.
 * It fills the combo with their login names, each stored with a JSON value that holds the customer
 * ID, login name and company name. saveOrUpate checks that the selection still matches the typed
 * company and calls eteOpenDialog on a background job with a "companyId_customerId" target. The
 * queryAllowed flag stops new lookups while one is still running, and lastCompanyId records which
 * company the combo entries belong to. When built with a pending target, the dialog fills in the
 * company, runs the lookup at once and locks the fields on the matching agent.
 */
package cn.jalsavel.main.manual;

import cn.jalsavel.callback.SdkCustomerInfoAllCallback;
import cn.jalsavel.callback.SdkOpenDialogCallback;
import cn.jalsavel.cs.controller.EteSysCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.sdk.SdkCustomer;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ManaulSendDialogue extends KSFrameDialog {
	private Composite formComposite; // 容器
	private Text companyIdText; // 公司ID
	private KSRawCombo customerCombo;// 客服组件
	/**
	 * Expected as "companyId_customerId", for example "1_2" means company 1 and customer 2; any
	 * string without exactly one underscore is ignored.
	 */
	private String pendingLoginTarget;// 待发起会话账号id (eg:1_2)
	/**
	 * Set only after a lookup returns at least one agent, so it stays null until then and keeps
	 * its old value after an empty result.
	 */
	private String lastCompanyId; // 上次查询的公司id
	/** 下拉框key之客服id */
	private static final String KEY_CUSTOMER_ID = "customerId";
	/** 下拉框key之客服名称 */
	private static final String KEY_CUSTOMER_NAME = "customerName";
	/** 下拉框key之公司名称 */
	private static final String KEY_COMP_NAME = "compName";
	/**
	 * Set to false when a lookup starts and back to true in both callbacks, or when the hint's
	 * listener runs after the same-company check, so focus changes don't start overlapping
	 * lookups.
	 */
	private boolean queryAllowed = true;

	public ManaulSendDialogue(Shell parentShell, String customerId) {
		super(parentShell);
		this.pendingLoginTarget = customerId;
	}

	public ManaulSendDialogue(Shell parentShell) {
		super(parentShell);
		this.pendingLoginTarget = null;
	}

	@Override
	public void createInnerContent(Composite parent) {
		/* 标题 */
		setCompactTitle("创建对话");

		formComposite = new Composite(parent, SWT.NONE);
		formComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginTop = 30;
		gridLayout.marginLeft =60;
		gridLayout.marginRight=65;
		gridLayout.verticalSpacing = 15;
		formComposite.setLayout(gridLayout);
		formComposite.setBackground(swtResources.getColor(cn.jalsavel.frame.ResourceUiInterface.R.color_grayf8));
		formComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		/* 公司Id */
		String text = " 公司ID";
		// The company ID text box gets a limit of 10 characters, and SWTUtil is given the same
		// limit.
		companyIdText = createLabeledText(formComposite, text, 10, "");
		SWTUtil.setTextDigitsListener(companyIdText, 10);

		/* 选中登录客服 */
		Label createRightLabel = projectGuiUtil.createRightLabel(formComposite, " 登录名：");
		// Draws a red asterisk at the label's top-left corner to mark the field as required, then
		// restores the old foreground so later painting is unaffected.
		createRightLabel.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Color old = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString("*", 0, 0, true);
				gc.setForeground(old);
			}
		});
		GridData layoutData1 = new GridData(GridData.FILL_HORIZONTAL);
		// A fixed height of 17 pixels keeps the combo in line with the text field row above it.
		layoutData1.heightHint = 17;
		customerCombo = frameUtil.createKsRawCombo(formComposite, SWT.BORDER, layoutData1, new Listener() {
			@Override
			public void handleEvent(Event event) {
			}
		});
		// Login names typed into the combo are capped at 30 characters.
		customerCombo.getTextField().setTextLimit(30);
		/* 最后添加按钮 */
		addButtonBar(parent, "发起对话", Messages.base_cancel);

		/* 注册焦点事件 */
		registerFocusListener();
		// 属性赋值
		if (!StringUtils.isEmpty(pendingLoginTarget)) {
			// With a target like "1_2", the company box gets "1" and the lookup runs now instead
			// of waiting for a focus change.
			String[] split = pendingLoginTarget.split("_");
			if (split.length == 2) {
				companyIdText.setText(split[0]);
				initData();
			}
		}
	}

	/**
	 * 注册焦点事件
	 */
	private void registerFocusListener() {
		companyIdText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus re-queries only when no earlier lookup or same-company hint is
				// still pending.
				if (queryAllowed) {
					initData();
				}
			}

		});

	}

	@Override
	public boolean saveOrUpate() {
		final String compId = companyIdText.getText();
		Object cusVal = customerCombo.getValue();
		String cusTxt = NumberUtils.object2String(cusVal);
		// The first check only requires that both a company ID and a combo value are present.
		if (StringUtils.isEmpty(compId) || StringUtils.isEmpty(cusTxt)) {
			this.addHintTip(formComposite, "提示：公司或者登录名不能为空");
			return false;
		}

		// 发起对话时数据检验
		if (lastCompanyId == null || !lastCompanyId.equals(companyIdText.getText())
				|| StringUtils.isEmpty(customerCombo.getTextField().getText())) {
			// Rejects the request when the combo entries came from a different company than the
			// one now typed, or when the combo text is empty. For example, entries loaded for
			// "100" while the box now says "101" are refused.
			this.addHintTip(formComposite, "提示：公司信息和客服信息有变化");
			return false;
		}

		// 获取客服和公司id
		Object value = customerCombo.getValue();
		// The combo value is the JSON string built in initData, so it is parsed back to get the
		// agent and company fields.
		JSONObject parseObject = JSONObject.parseObject(String.valueOf(value));
		String compName = parseObject.getString(KEY_COMP_NAME);
		String customerId = parseObject.getString(KEY_CUSTOMER_ID);
		String loginName = parseObject.getString(KEY_CUSTOMER_NAME);
		// 下拉文字 登录名
		String text = customerCombo.getTextField().getText();
		// The selected item's login name must equal the visible combo text, which catches text
		// edited after a selection.
		if (!loginName.equals(text)) {
			this.addHintTip(formComposite, "提示：请选中登录名后再发起对话");
			return false;
		}
		// For example, company "100" and customer ID "7" give the target "100_7".
		final String target = companyIdText.getText() + "_" + customerId;

		setProgressVisible(true);

		// The request runs on a background job. UI changes it makes, closing the dialog or showing
		// a hint, go back through Display.asyncExec.
		new Job("eteOpenDialog") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				SdkOpenDialogCallback callback = new SdkOpenDialogCallback() {

					@Override
					public void onSuccess() {
						// 关闭进度条提示
						setProgressVisible(false);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								ManaulSendDialogue.this.close();
							}
						});

					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// 关闭进度条提示
						setProgressVisible(false);
						// Error 7005 means the account is already in a conversation and shows a
						// hint; any other error only hides the progress indicator.
						if (7005 == errorCode) {// 访客处于对话中
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									addHintTip(formComposite, "提示：该账号正在对话中。");
								}
							});
						}
					}
				};
				EteSysCtrl.getInstance().getHttpUtils().eteOpenDialog(target, compName, callback);
				// The job reports OK no matter how the request ends; the outcome is handled only
				// by the callback.
				return Status.OK_STATUS;
			}
		}.schedule();
		// Returns true as soon as the job is scheduled, before the server replies.
		return true;
	}

	@Override
	public void initData() {
		// Blocks focus-triggered lookups until this one ends in a callback or through the hint's
		// listener.
		queryAllowed = false;
		// 清空
		if (StringUtils.isEmpty(companyIdText.getText())) {
			customerCombo.clearItems();
			customerCombo.setText("");
		}
		// 判断是否输入当前id
		long inputIntValue = NumberUtils.object2int(companyIdText.getText().trim());
		long currentCompanyId = NumberUtils.object2int(EteSysCtrl.getInstance().getCurrentCustomer().getBaseCompId());
		// The agent's own company can't be the target; the method returns with queryAllowed still
		// false until the hint's listener resets it.
		if (inputIntValue == currentCompanyId) {
			this.addHintTipWithListener(formComposite, "提示：不可输入当前公司ID", new Listener() {
				public void handleEvent(Event event) {
					queryAllowed = true;
				}
			});
			return;
		}
		// 查询下拉客服
		final String queriedCompanyId = companyIdText.getText();
		SdkCustomerInfoAllCallback callback = new SdkCustomerInfoAllCallback() {

			public void onSuccess() {
			}

			@Override
			public void onSuccess(List<SdkCustomer> sdkCustomers) {
				// Items are rebuilt from scratch on each successful reply.
				customerCombo.clearItems();
				Long toLong = null;
				// Index 0 is selected unless an agent matches the pending target.
				int i = 0;
				for (int j = 0; j < sdkCustomers.size(); j++) {
					SdkCustomer sdkCustomer = sdkCustomers.get(j);
					JSONObject itemData = new JSONObject();
					itemData.put(KEY_CUSTOMER_ID, NumberUtils.object2String(sdkCustomer.getCustomerId()));
					itemData.put(KEY_CUSTOMER_NAME, NumberUtils.object2String(sdkCustomer.getLoginName()));
					itemData.put(KEY_COMP_NAME, String.valueOf(sdkCustomer.getCompanyName()));
					String strValue = itemData.toJSONString();
					customerCombo.addItemData(sdkCustomer.getLoginName(), strValue);
					lastCompanyId = queriedCompanyId;
					if (!StringUtils.isEmpty(pendingLoginTarget)) {
						String[] split = pendingLoginTarget.split("_");
						if (split.length == 2) {
							toLong = NumberUtils.object2Long(split[1]);
							if (NumberUtils.isEqualsLong(sdkCustomer.getCustomerId(), toLong)) {
								// A match locks the company box and the combo so the preset target
								// can't be changed.
								companyIdText.setEnabled(false);
								customerCombo.getTextField().setEnabled(false);
								customerCombo.getButton().setEnabled(false);
								i = j;
								// The loop stops at the match, so later agents are never added.
								// For example, with agents 5, 7 and 9 and target "1_7", only 5 and
								// 7 are listed and index 1 is selected.
								break;
							}
						}
					}
				}
				customerCombo.selectItemAt(i);
				customerCombo.setEnabled(true);
				queryAllowed = true;
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				// Error 33002 means the company ID does not exist; the combo is emptied so no
				// stale agents stay selectable.
				if (33002 == errorCode) {
					addHintTip(formComposite, "提示：公司id不存在，请重试");
					customerCombo.clearItems();
					customerCombo.setText("");
				}
				queryAllowed = true;
			}
		};
		// The lookup uses the numeric form of the company ID text.
		Long valueOf = NumberUtils.object2Long(companyIdText.getText());
		EteSysCtrl.getInstance().getHttpUtils().queryCustomerInfoAll(valueOf, callback);
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText("创建对话");
		// Fixed shell size of 400 by 200 pixels.
		shell.setSize(400, 200);
	}

	/**
	 * 创建标签text
	 */
	private Text createLabeledText(Composite parent, String strLabel, int textLimit, String value) {
		// 标签
		Label text_value_lable = projectGuiUtil.createRightLabel(parent, strLabel + "：");
		// Same red required-field asterisk as the login-name label.
		text_value_lable.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Color old = gc.getForeground();
				gc.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_red));
				gc.drawString("*", 0, 0, true);
				gc.setForeground(old);
			}
		});
		((GridData) text_value_lable.getLayoutData()).verticalIndent = 10;
		// text
		Text text = projectGuiUtil.createText(parent, SWT.BORDER, textLimit, value);
		GridData textData = new GridData(GridData.FILL_HORIZONTAL);
		// A top indent of 10 matches the one set on the label so both sit on the same line.
		textData.verticalIndent = 10;
		text.setLayoutData(textData);
		return text;
	}

}
