/*
 * Dialog for adding or renaming a group. A group form with a non-null id gets the modify title,
 * otherwise the add title. The text field is prefilled from the form. Saving trims and checks the
 * name, writes it into the form and sends the form as a map with the given command. When the
 * asynchronous result arrives, the manager reloads its table and this dialog closes.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxGroupForm;

import org.apache.commons.collections.BeanMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 分组编辑界面
 *
 */
public class KSMicroGroupEdite extends KSFrameDialog {
	
	//传递进来的分组对像
	private WxGroupForm groupForm;
	/**
	 * Controller that sends the save command.
	 */
	private KSMicroTagCtrl tagCtrl;
	/**
	 * Manager whose initData is called after a successful save.
	 */
	private KSMicroGroupManage manage;
	
	/**
	 * Command name sent on save; the manager passes its update command for both add and modify.
	 */
	private String saveCommand;
	
	/**
	 * 界面区域
	 */
	private Text groupNameText;
	
	/**
	 * 构造放法
	 * 
	 * @param manage
	 * @param groupForm
	 * @param tagCtrl
	 * @param saveCommand
	 */
	protected KSMicroGroupEdite(KSMicroGroupManage manage, WxGroupForm groupForm, KSMicroTagCtrl tagCtrl, String saveCommand) {
		super(manage.getShell());
		this.groupForm = groupForm;
		this.tagCtrl = tagCtrl;
		this.manage = manage;
		this.saveCommand = saveCommand;
	}

	@Override
	public void initShellLayout(Shell shell) {
		if(groupForm != null && groupForm.getGroupId() != null){
			shell.setText(Messages.micro_mgname);
		}else{
			shell.setText(Messages.micro_agname);
		}
		shell.setSize(390, 120);
	}
	
	/**
	 * 创建客户端内容
	 * 
	 * @param parent
	 */
	public void createInnerContent(Composite parent) {
		if(groupForm != null && groupForm.getGroupId() != null){
			setCompactTitle(Messages.micro_mgname);
		}else{
			setCompactTitle(Messages.micro_agname);
		}
		
		Composite top = new Composite(parent,SWT.NONE);
		GridData topData = new GridData(GridData.FILL_BOTH);
		top.setLayoutData(topData);
		GridLayout topLayout = new GridLayout(2,false);
		topLayout.marginLeft = 10;
		topLayout.marginRight = 15;
		top.setLayout(topLayout);
		top.setBackground(swtResources.getColor(R.color_grayf8));
		top.setBackgroundMode(SWT.INHERIT_FORCE);
		{
			projectGuiUtil.createLabel(top, SWT.NONE, Messages.micro_gname+"：");
			groupNameText = projectGuiUtil.createText(top, SWT.BORDER);
			// Limits the name to 10 characters.
			groupNameText.setTextLimit(10);
			groupNameText.setBackground(swtResources.getColor(R.color_white));
			groupNameText.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,true,true));
			
		}
		createDefaultButtonBar(parent);
		// Must run after the text field is created, since it writes into it.
		initData();
	}
	
	
	/**
	 * 初始化数据源
	 */
	public void initData(){
		if(groupForm != null){
			String groupName = groupForm.getGroupName();
			groupNameText.setText(KSUtil.getString(groupName));
		}
	}
	
	/**
	 * 保存或更新对像
	 */
	public boolean saveOrUpate() {
		// An empty name after trimming shows an error and sends nothing. The method returns true
		// in both branches, and only the asynchronous result closes the dialog.
		String groupName = groupNameText.getText().trim();
		if(KSUtil.isEmpty(groupName)){
			KSPromptDialog.showErrorShort(getShell(), KSValidateDialog.notEmptyMessage(Messages.micro_gname));
		}else{
			
			// Changes the caller's form object; for a modify, that is the object stored in the
			// manager's table row.
			groupForm.setGroupName(groupName);
			
			//保存
			tagCtrl.queryTagsAsync(saveCommand, new BeanMap(groupForm), new KsCommCommandImpl(this){
				public void onResult(Object result) {
					manage.initData();
					KSMicroGroupEdite.this.close();
				}
			});
		}
		return true;
	}
	
	
}
