/*
 * Edits the domain names bound to a site form and saves them through PublicIndustrialCtrl.
 * createInnerContent picks one of two layouts once, based on whether the AF_CC_NOCKURL increment
 * service is present. One layout is a free multi-line text of '|'-separated names; the other is a
 * single input that adds hosts to a tree, with a delete action. initData loads the form's
 * '|'-joined domainBind into whichever widgets exist, and saveOrUpate validates them, joins the
 * result back with '|', writes it to the form and calls saveSite. Adding to the tree goes through
 * a background Job that posts the UI update back to the display thread, and extractRootDomain
 * supplies the host check used in both modes.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.setup.PublicIndustrialCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.util.EncodingUtil;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class IndustrialBindingEdite extends KSFrameDialog{
	
	/**
	 * Form edited in place: initData reads its domainBind, and saveOrUpate overwrites it only
	 * after validation passes, just before saveSite.
	 */
	private McCompanySiteInfoForm siteInfoForm;;
	
	/**
	 * Source of the increment-service check, the item limit getSecondNum() and saveSite.
	 */
	private PublicIndustrialCtrl industrialCtrl;
	
	/**
	 * Input for one domain to add; created only when noCkUrlMode is false, so it is null
	 * otherwise, which registerKeyListener checks.
	 */
	private Text domainText;
	
	/**
	 * Bind action label; disabled while an add is in flight and re-enabled by the UI callbacks of
	 * the Job.
	 */
	private CLabel bindLabel;
	
	/**
	 * Holds one bound host per item in list mode; its item texts are what saveOrUpate saves.
	 */
	private Tree domainTree;
	
	/**
	 * Set once in createInnerContent before any widget is built; later methods branch on it, and
	 * the widget fields of the other mode stay null.
	 */
	private boolean noCkUrlMode;
	
	/**
	 * Free-text '|'-separated names, used only when noCkUrlMode is true.
	 */
	private Text webNameText;
	
	/**
	 * Keeps the form and controller for later; no widgets exist until createInnerContent runs.
	 */
	protected IndustrialBindingEdite(Shell parent,McCompanySiteInfoForm siteInfoForm,PublicIndustrialCtrl industrialCtrl) {
		super(parent);
		this.siteInfoForm = siteInfoForm;
		this.industrialCtrl = industrialCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setSize(500, 360);
		shell.setText(Messages.industrial_dnspod);
	}

	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.industrial_dnspod);
		
		// Decided here, ahead of the title bar and widgets, because initData and saveOrUpate touch
		// only the fields of the chosen mode.
		noCkUrlMode = industrialCtrl.memoryService.hasIncrementService(IncrementServices.AF_CC_NOCKURL.name());
		
		if(noCkUrlMode){
			createTitleBar(parent,Messages.industrial_gradename);
		}else{
			createTitleBar(parent,Messages.industrial_recordtip);
		}
		
		Composite main = new Composite(parent,SWT.NONE);
		main.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL));
		GridLayout mainLayout = frameUtil.createLayout(1);
		mainLayout.marginLeft = 15;
		mainLayout.marginRight = 15;
		mainLayout.marginBottom = 15;
		main.setLayout(mainLayout);
		main.setBackground(swtResources.getColor(R.color_white));
		main.setBackgroundMode(SWT.INHERIT_FORCE);
		
		if(noCkUrlMode){
			// Free-text mode: three columns for the required mark, the label and a multi-line text
			// that fills the rest.
			Composite reveiseMsgComposite = new Composite(main,SWT.NONE);
			reveiseMsgComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout reveiseMsgLayout = new GridLayout(3,false);
			reveiseMsgLayout.marginBottom = 10;
			reveiseMsgLayout.marginTop = 5;
			reveiseMsgLayout.marginLeft = 10;
			reveiseMsgLayout.marginRight = 10;
			reveiseMsgComposite.setLayout(reveiseMsgLayout);
			
	 		Label reqLabel = projectGuiUtil.createReqLabel(reveiseMsgComposite);
	 		GridData reqLabelData = new GridData(SWT.FILL,1,false,false);
	 		reqLabelData.verticalIndent = 2;
	 		reqLabel.setLayoutData(reqLabelData);
	 		
			Label noticeLabel = projectGuiUtil.createRightLabel(reveiseMsgComposite, Messages.industrial_webname+"：");
			GridData noticeLabelData = new GridData(SWT.FILL,1,false,false);
			noticeLabelData.verticalIndent = 2;
			noticeLabel.setLayoutData(noticeLabelData);
			
	 		webNameText = new Text(reveiseMsgComposite,SWT.MULTI|SWT.WRAP|SWT.BORDER|SWT.V_SCROLL);
	 		webNameText.setLayoutData(new GridData(GridData.FILL_BOTH));
		}else{
			Composite actionComposite = new Composite(main,SWT.NONE);
			actionComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL));
			GridLayout actionLayout = new GridLayout(5,false);
			actionLayout.horizontalSpacing = 0;
			actionLayout.marginBottom = 10;
			actionComposite.setLayout(actionLayout);
			projectGuiUtil.createRightLabel(actionComposite,Messages.industrial_webname+"：");
			projectGuiUtil.createLabel(actionComposite, SWT.NONE, "http://");
			domainText = projectGuiUtil.createText(actionComposite, SWT.BORDER,Integer.valueOf(1000),null);
			domainText.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.FILL_HORIZONTAL));
			frameUtil.addSpacer(actionComposite,Integer.valueOf(5));
			bindLabel = createActionLabel(actionComposite,Messages.industrial_boundnspod);
			
			// Second five-column row: required mark, label, tree, spacer and delete label.
			Composite reveiseMsgComposite = new Composite(main,SWT.NONE);
			reveiseMsgComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout reveiseMsgLayout = new GridLayout(5,false);
			reveiseMsgLayout.horizontalSpacing = 0;
			reveiseMsgComposite.setLayout(reveiseMsgLayout);
			
	 		Label reqLabel = projectGuiUtil.createReqLabel(reveiseMsgComposite);
	 		GridData reqLabelData = new GridData(SWT.FILL,1,false,false);
	 		reqLabelData.verticalIndent = 2;
	 		reqLabel.setLayoutData(reqLabelData);
	 		
			Label noticeLabel = projectGuiUtil.createRightLabel(reveiseMsgComposite, Messages.industrial_enddnspod+"：");
			GridData noticeLabelData = new GridData(SWT.FILL,1,false,false);
			noticeLabelData.verticalIndent = 2;
			noticeLabel.setLayoutData(noticeLabelData);
			
	 		domainTree = projectGuiUtil.createTree(reveiseMsgComposite,SWT.FULL_SELECTION | SWT.BORDER);
	 		domainTree.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL|GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL));
	 		frameUtil.addSpacer(reveiseMsgComposite,Integer.valueOf(5));
	 		createActionLabel(reveiseMsgComposite,Messages.industrial_del);
		}
		
		// Order matters: registerKeyListener removes keyListener from domainText after
		// addKeyListenerRecursive has run, and initData comes last because it fills the widgets
		// built above.
		addKeyListenerRecursive(parent);
		createDefaultButtonBar(parent);
		registerKeyListener();
		initData();
	}

	@Override
	public void initData() {
		// In free-text mode the stored string is shown as is; in list mode it is split on '|' and
		// each non-empty piece becomes a tree item, so 'a.com||b.com' yields two items.
		String domain = siteInfoForm.getDomainBind();
		if(noCkUrlMode){
			webNameText.setText(KSUtil.getString(domain));
		}else{
			if(KSUtil.isNotEmpty(domain)){
				String[] domainBindArr = domain.split("\\|");
				if(domainBindArr != null && domainBindArr.length > 0){
					for(String d : domainBindArr){
						if(KSUtil.isNotEmpty(d)){
							TreeItem item = new TreeItem(domainTree, SWT.NULL);
							item.setText(KSUtil.getString(d));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the '|'-joined domainBind value in domainSB for the current mode, collecting every
	 * error line in messageSB.
	 */
	@Override
	public boolean saveOrUpate() {
		StringBuilder messageSB = new StringBuilder();
		StringBuilder domainSB = new StringBuilder();
		if(noCkUrlMode){
			String webName = webNameText.getText().trim();
			// The limit is in UTF-8 bytes, not characters, so non-ASCII text reaches 10000 with
			// far fewer characters.
			int length = EncodingUtil.getBytes(webName, "UTF-8").length;
			if (KSUtil.isEmpty(webName)) {
				messageSB.append(Messages.industrial_webname + ":" + Messages.base_noempty).append("\n");
			} else if(length > 10000){
				messageSB.append(KSValidateDialog.tooLargeBytesMessage(Messages.industrial_webname, 10000)).append("\n");
			} else{
				String[] domainArr = webName.split("\\|");
				if(domainArr != null && domainArr.length > 0){
					String rootDomain = null;
					List<String> rootDomainList = new ArrayList<String>();
					for(String domain : domainArr){
						try {
							rootDomain = extractRootDomain(domain);
							if(domainSB.length() > 0 && KSUtil.isNotEmpty(rootDomain) && !rootDomainList.contains(rootDomain)){
								domainSB.append("|");
							}
							// A non-empty piece with no allowed tail ends the loop at that piece,
							// quoted cut to 100 characters plus '...'; empty pieces, as from '||',
							// are skipped without a message.
							if (KSUtil.isEmpty(rootDomain) && KSUtil.isNotEmpty(domain)) {
								if(KSUtil.isNotEmpty(domain)  && domain.length() > 100){
									domain = domain.substring(0, 100) + "...";
								}
								messageSB.append(KSUtil.getPromptingString(Messages.industrial_bdomain, domain)).append("\n");
								break;
							} else{
								if(KSUtil.isNotEmpty(rootDomain) && !rootDomainList.contains(rootDomain)){
									rootDomainList.add(rootDomain);
									domainSB.append(rootDomain);
								}
							}
						} catch (Exception e) {
							if(KSUtil.isNotEmpty(domain)  && domain.length() > 100){
								domain = domain.substring(0, 100);
							}
							messageSB.append(Messages.industrial_webname+":" + domain + "错误！").append("\n");
							break;
						}
					}
				}else{
					messageSB.append(Messages.industrial_webname + ":" + Messages.base_noempty).append("\n");
				}
			}
		}else{
			// List mode: trimmed, non-empty item texts are kept once each in tree order and joined
			// with '|'; a tree holding only blank items counts as empty.
			TreeItem[] treeItemArr = domainTree.getItems();
			List<String> domainList = new ArrayList<String>();
			if(treeItemArr == null || treeItemArr.length < 1){
				messageSB.append(Messages.industrial_enddnspod+":"+Messages.base_noempty).append("\n");
			}else{
				for(TreeItem item : treeItemArr){
					String  domain = item.getText().trim();
					if(KSUtil.isNotEmpty(domain) && !domainList.contains(domain)){
						domainList.add(domain);
					}
				}
				if(domainList.size() < 1){
					messageSB.append(Messages.industrial_enddnspod+":"+Messages.base_noempty).append("\n");
				}else{
					for(String domain : domainList){
						if(domainSB.length() > 0){
							domainSB.append("|");
						}
						domainSB.append(domain);
					}
				}
			}
		}
		// Any collected message blocks the save: all lines are shown together and the form is left
		// unchanged.
		if(messageSB != null && messageSB.length() > 0){
			KSValidateDialog.showPrompt(getShell(), messageSB.toString());
			return true;
		}
		// Reached only without errors; the form is updated before saveSite receives it.
		siteInfoForm.setDomainBind(KSUtil.getString(domainSB.toString()));
		industrialCtrl.saveSite(IndustrialBindingEdite.this,getShell(),siteInfoForm,null);
		return true;
	}
	
	/**
	 * Dispatches on the action label's text, so the delete and bind labels must carry distinct
	 * Messages strings.
	 */
	private void handleButtonClick(String text) {
		if(Messages.industrial_del.equals(text)){
			TreeItem[] delTreeItems = domainTree.getSelection();
			if(delTreeItems != null && delTreeItems.length > 0){
				// Only the first selected item is removed.
				domainTree.getSelection()[0].dispose();
			}else{
				KSPromptDialog.showNoSelectionError(getShell());
			}
		}else if(Messages.industrial_boundnspod.equals(text)){
			// Adding runs its checks in order: non-empty, allowed tail via extractRootDomain, item
			// limit, then duplicates; each failure shows a short error and leaves the tree
			// unchanged.
			final String domain = domainText.getText().trim();
			if (KSUtil.isEmpty(domain)) {
				KSPromptDialog.showErrorShort(getShell(),KSUtil.getPromptingString(Messages.base_noempty2,Messages.code_parkeddomains));
				return;
			} else{
				try {
					String rootDomain = extractRootDomain(domain);
					if(KSUtil.isEmpty(rootDomain) && KSUtil.isNotEmpty(domain)){
						KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.industrial_bdomain, domain));
						return;
					}
				} catch (Exception e) {
					KSPromptDialog.showErrorShort(getShell(), Messages.industrial_webname+":" + domain + "错误！");
					return;
				}
			}
			int length = domainTree.getItemCount();
			if(KSUtil.isEmpty(domain)){
				KSPromptDialog.showErrorShort(getShell(),KSUtil.getPromptingString(Messages.base_noempty2,Messages.code_parkeddomains));
				return;
			}
			// Adding is refused once the tree holds getSecondNum() items, so the list can never
			// grow past that limit through this dialog.
			if(length >= industrialCtrl.getSecondNum()){
				KSPromptDialog.showErrorShort(getShell(),KSUtil.getPromptingString(Messages.getErrString(String.valueOf(1218)), String.valueOf(industrialCtrl.getSecondNum())));
				return;
			}
			// Duplicates are compared against the trimmed input as typed, before the host is cut
			// out in the Job below.
			if(length > 0){
				TreeItem[] treeItems = domainTree.getItems();
				for(TreeItem treeItem : treeItems){
					if(domain.equals(treeItem.getText().trim())){
						KSPromptDialog.showErrorShort(getShell(),Messages.industrial_checkicp_exists);
						return;
					}
				}
			}
			
			// The input shows a checking message and the bind label is disabled until a UI
			// callback restores them.
			domainText.setText(Messages.industrial_checkicp);
			bindLabel.setEnabled(false);
			setProgressVisible(true);
			// Runs off the UI thread, so every widget change is posted back through asyncExec.
			new Job("industrial_boundnspod") {

				protected IStatus run(IProgressMonitor monitor) {
					try {
						if (!getShell().isDisposed()) {
							getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									try {
										TreeItem item = new TreeItem(domainTree, SWT.NULL);
										String domianReg = null;
										if(domain.indexOf("://") != -1){
											domianReg = ".*?://([\\w.-]*)";
										}else{
											domianReg = "^([\\w-.]*)";
										}
										Matcher m = Pattern.compile(domianReg).matcher(domain);
										if (m.find()) {
											item.setText(KSUtil.getString(m.group(1)));
										}else{
											item.setText(KSUtil.getString(domain));
										}
										domainText.setText("");
										bindLabel.setEnabled(true);
										setProgressVisible(false);
									} catch (Exception e) {
										PrintInfoUtil.print("绑定的域名",e);
										setProgressVisible(false);
										KSPromptDialog.showErrorShort(getShell(),Messages.industrial_checkicp_err);
										domainText.setText(domain);
									}
									
									// Posted after the attempt in either outcome, so the bind
									// label and progress indicator are reset.
									getShell().getDisplay().asyncExec(new Runnable() {
										public void run() {
											bindLabel.setEnabled(true);
											setProgressVisible(false);
										}
									});
								}
							});
						} else {
							// When the shell is already disposed, the default display is used to
							// report the failure and restore the input.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									setProgressVisible(false);
									KSPromptDialog.showErrorShort(getShell(),Messages.industrial_checkicp_flase);
									domainText.setText(domain);
									bindLabel.setEnabled(true);
								}
							});
						}
					} catch (Exception e) {
						// An exception while posting is logged and reported on the default
						// display; the widgets are checked for disposal before being touched.
						PrintInfoUtil.print("绑定的域名",e);
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								setProgressVisible(false);
								KSPromptDialog.showErrorShort(getShell(),Messages.industrial_checkicp_err);
								if (domainText != null && !domainText.isDisposed()) {
									domainText.setText(domain);
								}
								if (bindLabel != null && !bindLabel.isDisposed()) {
									bindLabel.setEnabled(true);
								}
							}
						});
					}
					// The Job reports OK in every branch; errors surface only through the dialogs
					// above.
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}
	
	/**
	 * Builds a CLabel that acts as an image button sized to its normal image. A click calls
	 * handleButtonClick with the label's own text, and press, enter and exit swap between the
	 * pressed, hover and normal images.
	 */
	private CLabel createActionLabel(Composite parent,final String text) {
		final Image image = swtResources.getImage(R.invite_preview);
		GridData inviteData = new GridData(SWT.FILL,1,false,false);
		inviteData.widthHint = image.getBounds().width;
		inviteData.heightHint = image.getBounds().height;
		inviteData.verticalIndent = 2;
		CLabel label = projectGuiUtil.createCLabel(parent, SWT.CENTER, text);
		label.setLayoutData(inviteData);
		label.setBackgroundImage(image);
		label.setForeground(swtResources.getColor(R.color_white));
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				handleButtonClick(text);
			}
			public void mouseDown(MouseEvent e) {
				((Control)e.widget).setBackgroundImage(swtResources.getImage(R.invite_previewDown));
			}
		});
		label.addMouseTrackListener(new MouseTrackAdapter(){
			public void mouseEnter(MouseEvent e) {
				((Control)e.widget).setBackgroundImage(swtResources.getImage(R.invite_previewEnter));
			}
			public void mouseExit(MouseEvent e) {
				((Control)e.widget).setBackgroundImage(swtResources.getImage(R.invite_preview));
			}
		});
		return label;
	}
	
	/**
	 * Only list mode has domainText; the listener held in keyListener is taken off it and replaced
	 * by one handling Enter.
	 */
	public void registerKeyListener(){
		if(domainText != null){	
			domainText.removeKeyListener(keyListener);
			domainText.addKeyListener(new KeyAdapter(){
				public void keyReleased(KeyEvent e) {
					// 13 is carriage return and 16777296 is SWT.KEYPAD_CR; with exactly Ctrl held
					// Enter saves, and Enter alone sends a MouseUp event to bindLabel.
					if (e.stateMask == SWT.CTRL && (e.keyCode == 13 || e.keyCode == 16777296)) {
						saveOrUpate();
					}else if(e.keyCode == 13 || e.keyCode == 16777296){
						SWTUtil.doSwtEvent(bindLabel, SWT.MouseUp);
					}
				}
			});
		}
	}
	
	protected Composite createTitleBar(Composite parent,String title) {
		return createTitleBarWithHint(parent, title, null);
	}
	/**
	 * Builds a 44-pixel-high bar whose background image is inherited by its children, holding the
	 * prompt icon label with the title and an empty label.
	 */
	protected Composite createTitleBarWithHint(Composite parent,String title,String hint) {
		Composite main = new Composite(parent, SWT.NONE);
		GridData mainData = new GridData(GridData.FILL_HORIZONTAL);
		mainData.heightHint = 44;
		main.setLayoutData(mainData);
		main.setBackgroundImage(swtResources.getImage(R.code_title2));
		main.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout mainLayout = new GridLayout(4, false);
		mainLayout.marginLeft = 15;
		main.setLayout(mainLayout);
		CLabel tipLabel = projectGuiUtil.createCLabel(main, Messages.base_prompt+"："+title, R.base_promptGif);
		tipLabel.setLayoutData(new GridData(SWT.FILL, 2, false, true));
		projectGuiUtil.createLabel(main);
		return main;
	}
	
	public static String extractRootDomain(String url)
			throws Exception {
		try {
			String[] allowedDomainTails = CcConstant.CC_DOMAINTAIL;
			String allowedTail;
			StringBuilder tailBuilder = new StringBuilder();
			for (String str : allowedDomainTails) {
				if (tailBuilder.length() > 0) {
					tailBuilder.append("|");
				}
				allowedTail = str.replace(".", "\\.");
				tailBuilder.append(allowedTail);
			}
			String domainPattern = "(?ims)([^/]*\\.+("
					+ tailBuilder.toString() + "))($|/|\\?|#)";
			Matcher matcher = Pattern.compile(domainPattern).matcher(url);
			if (!matcher.find()) {
				return null;
			}
			return matcher.group(1);
		} catch (Exception ex) {
			PrintInfoUtil.print("获取一级域名时出错", ex);
			throw ex;
		}
	}
	
}
