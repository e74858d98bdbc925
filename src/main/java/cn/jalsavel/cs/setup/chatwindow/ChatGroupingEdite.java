/*
 * Dialog for adding or editing one free-phone group link of a site: a group chosen from a combo, a
 * URL and a remark. After the controls are built, initData loads the site's groups into the combo
 * and then fills all fields from the given link form. saveOrUpate collects the fields and sends
 * them to the add or the update command, depending on whether the link already has an id. When the
 * save succeeds, the dialog closes itself and makes the parent reload its group links.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.setup.ChatWindowCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McFreePhoneGroupLinkForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @功能：会话窗口 -> 自由电话 分组编辑
 */
public class ChatGroupingEdite extends KSFrameDialog {
	
	private ChatFreePhone parentPhone;
	
	/**
	 * Link being edited; its id decides add versus update, and its siteId scopes both the group
	 * list and the save.
	 */
	private McFreePhoneGroupLinkForm linkForm;
	
	private ChatWindowCtrl chatWindowCtrl;
	
	private Composite formComposite;
	
	private Combo groupCombo;

	/**
	 * Opens on the parent's shell; the link form's siteId is sent both when loading groups and
	 * when saving.
	 */
	protected ChatGroupingEdite(ChatFreePhone parentPhone, ChatWindowCtrl chatWindowCtrl, McFreePhoneGroupLinkForm linkForm) {
		super(parentPhone.getParentShell());
		this.parentPhone = parentPhone;
		this.linkForm = linkForm;
		this.chatWindowCtrl = chatWindowCtrl;
	}

	@Override
	public void initShellLayout(Shell newShell) {
		newShell.setText(Messages.service_addgroup);
		newShell.setSize(420, 220);
	}

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.service_addgroup);
		
		formComposite = new Composite(parent, SWT.NONE);
		formComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout_2 = new GridLayout(2, false);
		gridLayout_2.marginLeft = 15;
		gridLayout_2.marginTop = 10;
		gridLayout_2.marginRight = 20;
		gridLayout_2.verticalSpacing = 10;
		formComposite.setLayout(gridLayout_2);
		formComposite.setBackground(swtResources.getColor(R.color_white));
		// INHERIT_FORCE makes the child controls take the white background too.
		formComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		projectGuiUtil.createRightLabel(formComposite, Messages.chat_groupingname+"：");
		// Created here but applied to the URL field further down.
		GridData layoutData_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		
		groupCombo = projectGuiUtil.createCombo(formComposite);
		groupCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Name under which the form helpers collect and fill this combo's value.
		groupCombo.setData(KS.NAME, "groupId");
		// Checks the combo's text, so typed text passes as well as a picked item; whitespace-only
		// text fails because of the trim.
		groupCombo.setData("validate", new KSValidateText() {
			@Override
			public String getMessage() {
				return KSValidateDialog.notEmptyMessage(Messages.chat_groupingname);
			}
			@Override
			public boolean isValid(Control ctrl) {
				return StringUtils.isNotEmpty(((Combo)ctrl).getText().trim());
			}
		});
		
		projectGuiUtil.createRightLabel(formComposite, Messages.chat_phoneurl+"：");
		Text linkText = projectGuiUtil.createText(formComposite, SWT.BORDER, 100, null);
		linkText.setLayoutData(layoutData_5);
		linkText.setData(KS.NAME, "url");
		linkText.setData("validate", new KSValidateText() {
			@Override
			public String getMessage() {
				return KSValidateDialog.notEmptyMessage(Messages.chat_phoneurl);
			}
			@Override
			public boolean isValid(Control ctrl) {
				// Rejects empty and whitespace-only URLs; no URL format check is made here.
				return StringUtils.isNotBlank(((Text)ctrl).getText().trim());
			}
		});
		
		projectGuiUtil.createRightLabel(formComposite, Messages.card_remark+"：");
		GridData layoutData_4 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData_4.heightHint = 50;
		Text remarkText = projectGuiUtil.createText(formComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, 100, null);
		remarkText.setData(KS.NAME, "remark");
		remarkText.setLayoutData(layoutData_4);
		
		createDefaultButtonBar(parent);
		
		// Loading starts only after every control exists, since the callback fills formComposite.
		initData();
	}
	

	@Override
	public void initData() {
		setProgressVisible(true);
		
		// Asynchronous; the combo stays empty until the callback runs.
		chatWindowCtrl.loadGroupData("nv_cm_customerGrouping_list", linkForm.getSiteId(), new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object returnData) {
				
				// Cleared first so a repeated load doesn't duplicate items.
				groupCombo.removeAll();
				List<Map<String, Object>> groupList = (List<Map<String, Object>>)returnData;
				if (groupList != null) {
					for (int i = 0; i < groupList.size(); i++) {
						Map<String, Object> tempMap = groupList.get(i);
						groupCombo.add(KSUtil.getString(tempMap.get("groupName")));
						// Each item's groupId is kept in the combo's data under its index as a
						// string, e.g. the third group under key "2".
						groupCombo.setData(i+"", tempMap.get("groupId"));
					}
				}
				
				//数据
				Map<String, Object> bean = KSUtil.setBean2Map(linkForm);
				// Runs after the items are added, so the link's values are set on a combo that
				// already lists the site's groups.
				ResourceUiInterface.frameUtil.fillControls(formComposite, bean);
			}
		});
	}

	@Override
	public boolean saveOrUpate() {
		
		//可用的数据
		Map<String,Object> params = new HashMap<String,Object>();
		frameUtil.collectFormData(formComposite,params);
		
		// Example: a linkForm with id 12 goes to the update command with id 12 in params; one with
		// a null id goes to the add command without an id.
		String commandName = "nv_cw_commCfg_addFcGpLink";
		
		if(linkForm.getId()!=null){
			commandName = "nv_cw_commCfg_updateFcGpLink";
			params.put("id", linkForm.getId());
		}
		// siteId comes from the link form, not from the controls.
		params.put("siteId", linkForm.getSiteId());
		
		//后台保存数据
		setProgressVisible(true);
		chatWindowCtrl.saveGroupData(commandName, params, new KsCommCommandImpl(this) {
			@Override
			public void onResult(Object returnData) {
				// Closing and the parent reload happen only in the callback, once the server has
				// answered.
				ChatGroupingEdite.this.close();//关闭当前窗口
				parentPhone.loadGroupLinks();//刷新父窗口数据
			}
		});
		// Returns true at once, before the server answers; closing is left to the callback.
		return true;
	}
}
