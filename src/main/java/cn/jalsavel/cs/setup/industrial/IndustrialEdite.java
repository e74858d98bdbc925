/*
 * Dialog for adding or editing a site's name, abbreviation and bound domains. createInnerContent
 * builds the three sections and then calls initData, which fills the widgets from siteForm and
 * splits its "|"-joined domain string into one tree item per domain. The bind action checks the
 * typed domain locally (empty, count limit, duplicate), then checks it in a background Job with
 * Httptools.checkURLRecord. The Job posts every widget change back to the UI thread with
 * asyncExec. saveOrUpate validates the fields, removes empty and duplicate domains, rejoins them
 * with "|", writes them into siteForm and passes it to industrialCtrl.saveSite.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.controller.setup.PublicIndustrialCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class IndustrialEdite extends KSFrameDialog{
	/**
	 * Supplies the bind limit (getSecondNum) checked in onActionClick and performs the final save.
	 */
	private PublicIndustrialCtrl industrialCtrl;
	/**
	 * Read by initData and the title logic and written by saveOrUpate; a null siteId makes the
	 * title read as "add" instead of "modify".
	 */
	private McCompanySiteInfoForm siteForm;
	private Text siteNameText;		//站点名称
	private Text shortNameText;		//缩写
	private Text domainText;		//绑定域名Text
	/**
	 * Kept as a field so the background Job can disable and re-enable it and the Enter key handler
	 * can fire it.
	 */
	private CLabel bindButton;		//绑定域名按钮
	/**
	 * Each item holds one bound domain; the items are the source of the "|"-joined string saved in
	 * saveOrUpate.
	 */
	private Tree domainTree;		//绑定列表
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public IndustrialEdite(Shell parentShell, McCompanySiteInfoForm siteForm, PublicIndustrialCtrl industrialCtrl) {
		super(parentShell);
		this.industrialCtrl = industrialCtrl;
		this.siteForm = siteForm;
	}

	/**
	 * 初始化shell属性
	 */
	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(500, 520);
		// A null siteId means the site is new, so the add title is used; otherwise the modify
		// title is used.
		shell.setText(siteForm.getSiteId()==null? Messages.industrial_addsite: Messages.industrial_modifysite);
	}

	@Override
	public void createInnerContent(Composite mainComp) {
		setCompactTitle(siteForm.getSiteId()==null? Messages.industrial_addsite: Messages.industrial_modifysite);
		createPromptHeader(mainComp, Messages.industrial_dnspodprompt);
		Composite bodyComp = new Composite(mainComp, SWT.NONE);
		bodyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gd = frameUtil.createGridLayout(1);
		gd.marginLeft = 25;
		gd.marginBottom = 15;
		bodyComp.setLayout(gd);
		bodyComp.setBackground(swtResources.getColor(R.color_white));
		bodyComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//第一部分，创建需要编写的站点信息
		createSectionLabel(bodyComp, Messages.industrial_sitetip, Messages.industrial_sitetipprompt);
		//创建站点内容对应的形式和背景
		Composite siteComp = new Composite(bodyComp, SWT.NONE);
		GridLayout siteGLayout = new GridLayout(3, false);
		siteGLayout.marginRight = 30;
		siteGLayout.marginLeft = 15;
		siteGLayout.marginBottom = 10;
		siteComp.setLayout(siteGLayout);
		siteComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//站点名称
		projectGuiUtil.createRightLabel(siteComp, Messages.code_sitename + ":");
		siteNameText = projectGuiUtil.createText(siteComp, SWT.BORDER, 50, null);
		GridData gd1=new GridData(GridData.FILL_HORIZONTAL);
		gd1.widthHint=292;
		siteNameText.setLayoutData(gd1);
		projectGuiUtil.createReqLabel(siteComp);
		//缩写
		projectGuiUtil.createRightLabel(siteComp, Messages.code_siteabbreviation + ":");
		shortNameText = projectGuiUtil.createText(siteComp, SWT.BORDER, 500, null);
		shortNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The abbreviation is capped at 10 characters.
		shortNameText.setTextLimit(10);
		projectGuiUtil.createReqLabel(siteComp);
		
		//第二部分，创建去dnspod平台绑定相关信息
		createSectionLabel(bodyComp, Messages.industrial_intodnspod, Messages.industrial_intodnspodprompt);
		//创建绑定域名的形式和背景
		Composite domainComp = new Composite(bodyComp, SWT.NONE);
		domainComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout domainGLayout = new GridLayout(3, false);
		domainGLayout.marginRight = 30;
		domainGLayout.marginLeft = 15;
		domainGLayout.horizontalSpacing = 20;
		domainGLayout.marginBottom = 10;
		domainComp.setLayout(domainGLayout);
		//创建前面的http://
		projectGuiUtil.createLabel(domainComp, SWT.NONE, "http://");
		domainText = projectGuiUtil.createText(domainComp, SWT.BORDER, 1000, null);
		domainText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The label text also serves as the action key that onActionClick compares against.
		bindButton = createActionLabel(domainComp, Messages.industrial_boundnspod);	//绑定按钮
		
		//第三部分，创建dnspod平台已绑定的信息
		createSectionLabel(bodyComp, Messages.industrial_enddnspod, Messages.industrial_enddnspodprompt);
		Composite siteListComp = new Composite(bodyComp, SWT.NONE);
		siteListComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout listGLayout = new GridLayout(2, false);
		listGLayout.marginRight = 30;
		listGLayout.marginLeft = 15;
		listGLayout.horizontalSpacing = 20;
		siteListComp.setLayout(listGLayout);
		domainTree = projectGuiUtil.createTree(siteListComp, SWT.BORDER|SWT.FULL_SELECTION);
		domainTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The return value is not kept because clicks are routed by the label text
		// Messages.industrial_del.
		createActionLabel(siteListComp, Messages.industrial_del); //删除按钮
		
		// These steps must run in this order: bindDomainKeyListener removes keyListener from
		// domainText, so it must follow this call, and initData needs all widgets to exist.
		addKeyListenerRecursive(mainComp);//添加快捷键监听器
		createDefaultButtonBar(mainComp);
		this.bindDomainKeyListener();
		initData();
	}
	
	/**
	 * 初始化表单数据
	 */
	@Override
	public void initData() {
		// If there is no form, the fields stay empty.
		if(siteForm==null){
			return;
		}
		//初始化站点名称，缩写
		siteNameText.setText(KSUtil.getString(siteForm.getSiteName()));
		shortNameText.setText(KSUtil.getString(siteForm.getShortName()));
		//初始化域名绑定
		String domains=siteForm.getDomainBind();
		if (domains!=null) {
			// split takes a regex, so the bar is escaped to split on a literal "|"; for example,
			// "a.com||b.com" gives "a.com", "" and "b.com". The empty entry still becomes an item,
			// and saveOrUpate later drops it.
			String [] domainArr = domains.split("\\|");
			if(domainArr!=null&&domainArr.length>0){
				for (String domain : domainArr) {
					TreeItem add=new TreeItem(domainTree, 0);
					add.setText(KSUtil.getString(domain));
				}
			}
		}	
	}

	/**
	 * Handles both action labels, choosing the branch by the clicked label's text.
	 */
	private void onActionClick(String clickType) {
		if (Messages.industrial_del.equals(clickType)){
			TreeItem[] treeItems = domainTree.getSelection();
			if(treeItems != null && treeItems.length > 0){
				// Only the first selected item is removed; the tree has no SWT.MULTI style, so at
				// most one item can be selected.
				domainTree.getSelection()[0].dispose();		//删除选中项
			}else {
				KSPromptDialog.showNoSelectionError(getShell());
			}
		}else if (Messages.industrial_boundnspod.equals(clickType)){
			
			String url=domainText.getText().trim();	//获取文本框中正在添加的域名
			if(KSUtil.isEmpty(url)){
				KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.base_noempty2, Messages.code_parkeddomains));		//域名输入为空
				return;
			}
			
			// The count is read before the domain is reduced and is used for both the limit check
			// and the duplicate loop.
			int count=domainTree.getItemCount();//获取绑定的域名个数
			try {
				// If getMainDomain throws, the exception is ignored and url keeps the trimmed
				// input text.
				url = KSUtil.getMainDomain(url);  //截取主域名
			} catch (Exception e) {
			}
			PrintInfoUtil.print("一级域名为[url]:"+url);

			if(KSUtil.isEmpty(url)){
				KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.base_noempty2, Messages.code_parkeddomains));//正确的域名没有输入
				return;
			}else if(count >= industrialCtrl.getSecondNum()){
				KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.getErrString(String.valueOf(1218)), String.valueOf(industrialCtrl.getSecondNum())));//超过了最大绑定数
				return;
			}else if(count > 0){
				//不为空的情况判断是否是重复的域名,当count大于0时，则遍历判断是否重复
				TreeItem[] itemArray=domainTree.getItems();
				for(TreeItem item : itemArray){
					// This is an exact, case-sensitive comparison against each item's trimmed
					// text.
					if(url.equals(item.getText().trim())){
						KSPromptDialog.showErrorShort(getShell(), Messages.industrial_checkicp_exists);	//域名重复
						return;
					}
				}
			}
			
			// A final copy is needed because the anonymous Job and Runnable classes below capture
			// it.
			final String finalDomain=url;
			
			//开始去判断域名是否可用
			domainText.setText(Messages.industrial_checkicp);
			bindButton.setEnabled(false);	//不可用
			setProgressVisible(true);	//加载过程
			// The check runs off the UI thread, so every widget access below goes through
			// asyncExec.
			Job job = new Job("industrial_boundnspod"){
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						//判断域名是否可用
						boolean boo = Httptools.checkURLRecord(finalDomain);
						if (boo) { 
							//域名可用																		
							getShell().getDisplay().asyncExec(new Runnable() {
								@Override  
								public void run() {
									try {
										//往树下一个节点中添加绑定的域名
										TreeItem add = new TreeItem(domainTree, 0);	
										//真正要绑定的域名
										String regex = finalDomain.indexOf("://")!=-1?".*?://([\\w.\\-]*)":"^([\\w.\\-]*)";
										Pattern pattern = Pattern.compile(regex);
									    Matcher matcher = pattern.matcher(finalDomain);
									    if (matcher.find()){
											add.setText(KSUtil.getString(matcher.group(1)));
									    }else{
									    	add.setText(KSUtil.getString(finalDomain));
									    }
										domainText.setText("");
										bindButton.setEnabled(true);//打开绑定按钮
										setProgressVisible(false);	//加载过程
										
									} catch (Exception e) {
										PrintInfoUtil.print("绑定的域名",e);
										setProgressVisible(false);	//加载过程关闭
										KSPromptDialog.showErrorShort(getShell(), Messages.industrial_checkicp_err);
										domainText.setText(finalDomain);
									}
									// This is queued after the current runnable, so the button is
									// re-enabled and the progress hidden after either the success
									// branch or the catch branch.
									getShell().getDisplay().asyncExec(new Runnable() {
										@Override
										public void run() {
											bindButton.setEnabled(true);
											setProgressVisible(false);	//加载过程
										}
									});
								}
							});
						}
						else{
							//域名不可用
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									setProgressVisible(false);	//加载过程关闭
									KSPromptDialog.showErrorShort(getShell(), Messages.industrial_checkicp_flase);
									domainText.setText(finalDomain);
									bindButton.setEnabled(true);
								}
							});
						}
					} catch (Exception e) {
						PrintInfoUtil.print("绑定的域名",e);
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								setProgressVisible(false);	//加载过程关闭
								KSPromptDialog.showErrorShort(getShell(), Messages.industrial_checkicp_err);
								if(domainText!=null&&!domainText.isDisposed()){
									domainText.setText(finalDomain);
								}
								if(bindButton!=null&&!bindButton.isDisposed()){
									bindButton.setEnabled(true);
								}
							}
						});
					}
					// The Job always reports OK; errors reach the user only through the prompts
					// above.
					return Status.OK_STATUS;
				}
			};
			// schedule returns at once, and the outcome arrives later through the asyncExec
			// runnables.
			job.schedule();			
		}
	}
	
	/**
	 * 保存或更新
	 * @return
	 */
	@Override
	public boolean saveOrUpate(){
		// All validation messages are collected and shown together in one prompt.
		StringBuilder promptbBuilder = new StringBuilder();

		String shrotName = shortNameText.getText().trim();		//缩写
		String sitename = siteNameText.getText().trim();		//站点名称
    	if (KSUtil.isEmpty(shrotName)){
    		promptbBuilder.append(Messages.code_siteabbreviation + ":"+ Messages.base_noempty).append("\n");
    	}
		if (KSUtil.isEmpty(sitename)){
    		promptbBuilder.append(Messages.code_sitename + ":"+ Messages.base_noempty).append("\n");
    	}

		TreeItem[] domains = domainTree.getItems();			//获取所有的绑定信息
		StringBuilder treeDomain=new StringBuilder();
		List<String> dlist=new ArrayList<String>();
		//只有绑定的域名大于等于1时才支持新建或修改 
		if(domains==null||domains.length<1){
			promptbBuilder.append(Messages.industrial_enddnspod + ":"+ Messages.base_noempty).append("\n"); //无绑定的域名，请添加后再进行保存
		}else{
			//去掉空域名和重复域名
			for (TreeItem treeItem : domains) {
				String domain=treeItem.getText().trim();
				if(KSUtil.isNotEmpty(domain)&&!dlist.contains(domain)){
					dlist.add(domain);
				}			
			}
			// This catches a tree whose items are all empty text.
			if(dlist.size()<1){
				promptbBuilder.append(Messages.industrial_enddnspod + ":"+ Messages.base_noempty).append("\n"); //无绑定的域名，请添加后再进行保存
			}else{
				//拼接域名，以|分隔
				for (String domain : dlist) {
					if(treeDomain.length()>0){
						treeDomain.append("|");
					}
					treeDomain.append(domain);
				}
			}
		}
		if(promptbBuilder!=null&&promptbBuilder.length()>0){
			KSValidateDialog.showPrompt(getShell(), promptbBuilder.toString());
		}else{
			siteForm.setSiteName(KSUtil.getString(sitename));
			siteForm.setShortName(KSUtil.getString(shrotName));
			siteForm.setDomainBind(KSUtil.getString(treeDomain.toString()));
			// No callback is passed.
			industrialCtrl.saveSite(this, getShell(), siteForm, null);
		}
		// The method returns true whether validation failed or the save was started; a failed
		// validation shows only the prompt.
		return true;
	}
	
	/**
	 * 创建提示头部
	 * @param parentComp
	 * @param prompt
	 * @return
	 */
	protected Composite createPromptHeader(Composite parentComp, String prompt) {
		// Passes null for the extra info string.
		return this.createHeader(parentComp, prompt, null);
	}
	
	/**
	 * 创建头部信息
	 * @param parentComp
	 * @param prompt
	 * @return
	 */
	protected Composite createHeader(Composite parentComp, String prompt, String promptInfoString) {
		Composite headerComp = new Composite(parentComp, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 44;
		headerComp.setLayoutData(gd);
		headerComp.setBackgroundImage(swtResources.getImage(R.code_title2));
		headerComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout headerLayout = new GridLayout(4, false);
		headerLayout.marginLeft = 15;
		headerComp.setLayout(headerLayout);
		
		// The text is the generic prompt word, a full-width colon, then the given prompt.
		CLabel promptLab =  projectGuiUtil.createCLabel(headerComp, Messages.base_prompt + "：" + prompt, R.base_promptGif);
		promptLab.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		projectGuiUtil.createLabel(headerComp);
		return headerComp;
	}
	
	/**
	 * 创建Section标题
	 * @param parentComp
	 * @param section
	 * @param infoString
	 * @return
	 */
	protected Label createSectionLabel(Composite parentComp, String section, String infoString) {
		Composite headerComp = new Composite(parentComp, SWT.NONE);
		headerComp.setLayout(frameUtil.createGridLayout(2));
		GridData gddd = new GridData(GridData.FILL_HORIZONTAL);
		gddd.horizontalSpan = 2;
		headerComp.setLayoutData(gddd);
		
		// The section title uses a bold 10-point font.
		Label label =  projectGuiUtil.createLabel(headerComp, 0, section);
		label.setFont(swtResources.getBoldFont(FontResources.f10));
		
		CLabel imgLabel =  projectGuiUtil.createCLabel(headerComp);
		imgLabel.setImage(swtResources.getImage(R.code_photoplace));
		
		projectGuiUtil.createStyledText(headerComp, infoString, 15, 2);
		return label;
	}
	
	/**
	 * 创建label按钮
	 * @param parentComp
	 * @param text
	 * @return
	 */
	private CLabel createActionLabel(Composite parentComp, String text){
		// The label is sized to the bounds of its background image, so all action labels match
		// that image.
		Image bgimg=swtResources.getImage(R.invite_preview);
		final GridData grdt = new GridData();
		grdt.widthHint=bgimg.getBounds().width;
		grdt.heightHint=bgimg.getBounds().height;
		final CLabel sendButton = projectGuiUtil.createCLabel(parentComp, SWT.CENTER, text);
		sendButton.setLayoutData(grdt);
		sendButton.setBackgroundImage(bgimg);
		sendButton.setForeground(swtResources.getColor(R.color_white));
		sendButton.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// The label text captured here selects the branch in onActionClick.
				onActionClick(text);
			}
			public void mouseDown(MouseEvent e) {
				// Shows the pressed image on mouse down; the normal image comes back only through
				// mouseExit.
				sendButton.setBackgroundImage(swtResources.getImage(R.invite_previewDown));
			}
		});
		sendButton.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				sendButton.setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
			}
			@Override
			public void mouseExit(MouseEvent e) {
				sendButton.setBackgroundImage(swtResources.getImage(R.invite_preview));
			}
		});
		return sendButton;
	}
	
	/**
	 * Gives domainText its own key handling, replacing the dialog-wide keyListener on this one
	 * widget.
	 */
	public void bindDomainKeyListener() {
		// Removes the inherited keyListener from domainText so only the handler below reacts to
		// its keys; it must run after addKeyListenerRecursive.
		domainText.removeKeyListener(keyListener);
		domainText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// stateMask must equal SWT.CTRL exactly, so only Ctrl+Enter with no other modifier
				// saves the dialog. Plain Enter sends a MouseUp event to bindButton through
				// SWTUtil instead of saving.
				if(e.stateMask == SWT.CTRL && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)){
					saveOrUpate();
				}else if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR){
					//回车
					SWTUtil.doSwtEvent(bindButton, SWT.MouseUp);
				}
			}
		});
	}
}
