/*
 * Edits login restrictions for each agent in a dialog. A left tree lists the agents, and the right
 * panel shows one agent's optional login time window and optional list of IP or MAC addresses.
 * Forms fetched through manageCtrl are cached in formMap by customer id, and currentCustomerId
 * marks the form the widgets currently show. collectForm copies the widgets back into that cached
 * form, so it must run before the panel is refilled for another agent. saveOrUpate collects the
 * visible agent, validates the address lines of every cached form, and sends the whole map to
 * saveLoginLimits. Agents never displayed are not in the map, so they are not sent.
 */
package cn.jalsavel.cs.setup.servicemanage;

import cn.jalsavel.cs.controller.setup.ServiceManageCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.cm.CmCustomerLoginSetForm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
* 登录限制
*/
public class ServiceLoginAstrict extends KSFrameDialog{
	
	/**当前服务端变量**/
	private Integer currentCustomerId;
	
	/**
	 * Cache of loaded forms keyed by customer id, filled by showLoginSet the first time an id is
	 * shown. It holds the user's unsaved edits between tree selections and is the exact set passed
	 * to saveLoginLimits.
	 */
	private Map<Integer,CmCustomerLoginSetForm> formMap;

	/**管理控制器**/
	private ServiceManageCtrl manageCtrl;
	/** 客服树*/
	private Tree customerTree;
	
	/**
	 * Enable toggles for the time and address rules; each keeps its on/off state as a Boolean
	 * under KS.VALUE, and the icon mirrors that state.
	 */
	private Label enableTimeLabel;
	private Label enableAddrLabel;
	private CDateTime beginTime;
	private CDateTime endTime;
	/**
	 * Only one of the two radios is selected at a time; addrText shows the IP list or the MAC list
	 * depending on which one is selected.
	 */
	private Button ipRadio;
	private Button macRadio;
	private Text addrText;
	private Label addrDescLabel;
	private CLabel addrCaseLink;

	/**
	 * The radio pressed last.
	 */
	private Widget lastClickedWidget;
	
	/**
	 * formMap starts empty; agents are added as their settings are loaded and shown.
	 */
	public ServiceLoginAstrict(Shell parent,ServiceManageCtrl manageCtrl) {
		super(parent);
		this.manageCtrl = manageCtrl;
		formMap = new HashMap<Integer, CmCustomerLoginSetForm>();
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.service_loginastrict);
		// Fixed dialog size in pixels: 850 wide, 640 high.
		shell.setSize(850, 640);
	}

	@Override
	public void createInnerContent(Composite content) {
		setCompactTitle(Messages.service_loginastrict);
		content.setBackground(swtResources.getColor(R.color_blueed));
		content.setBackgroundMode(SWT.INHERIT_FORCE);

		//顶栏
		Composite title = new Composite(content,SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 38;
		// Spans two columns of the content grid so the title bar runs across the full width.
		data.horizontalSpan = 2;
		title.setLayoutData(data);
		title.setBackgroundImage(swtResources.getImage(R.code_title2));
		title.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(3,false);
		layout.marginLeft = 8;
		layout.marginRight = 10;
		title.setLayout(layout);
		//图标和功能描述
		CLabel titleLabel = projectGuiUtil.createCLabel(title, Messages.base_prompt+"："+Messages.service_strictti, R.base_promptGif);
		titleLabel.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));

		//客服树和设置区
		Composite comp = new Composite(content,SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginTop = 2;
		gridLayout.marginLeft = 2;
		gridLayout.marginRight = 2;
		gridLayout.marginBottom = 2;
		gridLayout.horizontalSpacing = 2;
		comp.setLayout(gridLayout);

		//建立客服树
		Composite left = new Composite(comp,SWT.NONE);
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginTop = 1;
		gl.marginLeft = 1;
		gl.marginRight = 1;
		gl.marginBottom = 1;
		left.setLayout(gl);
		// The agent tree column has a fixed 200 px width hint and fills vertically; the settings
		// area takes the remaining width.
		GridData treeGrid = new GridData(GridData.FILL_VERTICAL);
		treeGrid.widthHint = 200;
		left.setLayoutData(treeGrid);
		left.setBackground(swtResources.getColor(R.color_grayc));
		buildTreePanel(left);
		
		//右侧设置区
		Composite rightComp = new Composite(comp,SWT.NONE);
		GridLayout rightLayout = frameUtil.createGridLayout(1);
		rightLayout.marginTop = 1;
		rightLayout.marginLeft = 1;
		rightLayout.marginRight = 1;
		rightLayout.marginBottom = 1;
		rightComp.setLayout(rightLayout);
		rightComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightComp.setBackground(swtResources.getColor(R.color_grayc));
		buildSettingPanel(rightComp);
		
		//创建按钮栏
		createDefaultButtonBar(content);
		// The progress indicator is shown while the agent list loads asynchronously; the loaded
		// list arrives in doResult, which fills the tree.
		setProgressVisible(true);
		manageCtrl.loadLoginLimitList(new KsCommCommandImpl(this) {
			@Override
			public void doResult(Object result) {
				// The unchecked cast relies on loadLoginLimitList delivering a List of
				// BaseCustInfoForm.
				List<BaseCustInfoForm> customers = (List<BaseCustInfoForm>) result;
				fillCustomerTree(customers);
			}
		});
		//监听事件
		addListeners();
	}
	/**
	 * 左侧树
	 * @param content
	 */
	private void buildTreePanel(Composite content) {
		Composite left = new Composite(content, SWT.NONE);
		left.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		left.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Fixed 35 px header strip above the tree, drawn with the R.cm_left background image.
		data.heightHint = 35;
		left.setLayoutData(data);
		left.setBackgroundImage(swtResources.getImage(R.cm_left));
		left.setLayout(frameUtil.createGridLayout(1));
		
		Label treeTitle = projectGuiUtil.createLabel(left, SWT.CENTER,Messages.service_selectset);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessVerticalSpace = true;
		treeTitle.setLayoutData(gd);
		treeTitle.setFont(swtResources.getBoldFont(FontResources.f10));
		treeTitle.setForeground(swtResources.getColor(R.color_black06));
		
		// The tree is added to the outer panel, not to the header, so it sits below the header and
		// fills the rest of the column.
		customerTree = projectGuiUtil.createTree(content, SWT.FULL_SELECTION);
		customerTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		customerTree.setBackground(swtResources.getColor(R.color_white));
	}

	/**
	 * 右侧设置区
	 * @param content
	 */
	private void buildSettingPanel(Composite content) {
		Composite title = new Composite(content,SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 53;
		title.setLayoutData(data);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginLeft = 15;
		title.setLayout(layout);
		title.setBackgroundImage(swtResources.getImage(R.cm_right));
		title.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite right = new Composite(content, SWT.NONE);
		right.setLayoutData(new GridData(GridData.FILL_BOTH));
		right.setBackground(swtResources.getColor(R.color_white));
		right.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginLeft = 15;
		gl.marginRight = 25;
		right.setLayout(gl);
		
		// Three-column grid: the icon spans three rows in column 1; the title and description
		// stack in column 2; the toggle spans two rows in column 3; the time panel spans columns
		// 2–3 on row 3.
		Composite timeComp = new Composite(right, SWT.NONE);
		timeComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true, false));
		timeComp.setLayout(new GridLayout(3, false));
		
		Label timeIcon = projectGuiUtil.createLabel(timeComp);
		GridData iconData = new GridData(SWT.FILL, SWT.TOP, false, true);
		iconData.verticalSpan = 3;
		timeIcon.setLayoutData(iconData);
		timeIcon.setImage(swtResources.getImage(R.cm_time));
		
		Label timeTitle = projectGuiUtil.createLabel(timeComp, SWT.NONE,Messages.service_loginatime);
		timeTitle.setFont(swtResources.getBoldFont(FontResources.f10));
		
		enableTimeLabel = projectGuiUtil.createLabel(timeComp);
		GridData gridData = new GridData();
		gridData.verticalSpan = 2;
		enableTimeLabel.setLayoutData(gridData);
		// The toggle starts disabled with the gray icon until showLoginSet applies the state
		// stored in a form.
		enableTimeLabel.setData(KS.VALUE, false);
		enableTimeLabel.setImage(swtResources.getImage(R.hiccup_gray));
		bindToggleIcon(enableTimeLabel);
		
		Label timeDescLabel = projectGuiUtil.createLabel(timeComp, SWT.NONE, Messages.service_loginatimeti);
		timeDescLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		timeDescLabel.setForeground(swtResources.getColor(R.color_gray72));
		
		Composite timePanel = new Composite(timeComp, SWT.NONE);
		GridData panelData = new GridData();
		panelData.horizontalSpan = 2;
		timePanel.setLayoutData(panelData);
		timePanel.setLayout(new GridLayout(5, false));
		
		projectGuiUtil.createRightLabel(timePanel,Messages.base_begintime+"：");
		// The default window covers the whole current day, from 00:00:00 to 23:59:59, until a
		// loaded form supplies its own times.
		beginTime = projectGuiUtil.createTimes(timePanel,KSUtil.getDate(0)+"00:00:00");
		projectGuiUtil.createRightLabel(timePanel,Messages.base_endtime+"：");
		endTime = projectGuiUtil.createTimes(timePanel,KSUtil.getDate(0)+"23:59:59");
		
		// Spacer label that separates the time block from the address block.
		projectGuiUtil.createLabel(right, 20);
		
		Composite addrComp = new Composite(right, SWT.NONE);
		addrComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,true, false));
		addrComp.setLayout(new GridLayout(3, false));
		
		Label addrIcon = projectGuiUtil.createLabel(addrComp);
		GridData addrIconData = new GridData(SWT.FILL, SWT.TOP, false, true);
		addrIconData.verticalSpan = 3;
		addrIcon.setLayoutData(addrIconData);
		addrIcon.setImage(swtResources.getImage(R.cm_address));
		
		Label addrTitle = projectGuiUtil.createLabel(addrComp, SWT.NONE,Messages.service_loginaurl);
		addrTitle.setFont(swtResources.getBoldFont(FontResources.f10));
		
		enableAddrLabel = projectGuiUtil.createLabel(addrComp);
		GridData addrEData = new GridData();
		addrEData.verticalSpan = 2;
		enableAddrLabel.setLayoutData(addrEData);
		enableAddrLabel.setData(KS.VALUE, false);
		enableAddrLabel.setImage(swtResources.getImage(R.hiccup_gray));
		bindToggleIcon(enableAddrLabel);
		
		Label addrTipLabel = projectGuiUtil.createLabel(addrComp, SWT.NONE,Messages.service_loginaurlti);
		addrTipLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addrTipLabel.setForeground(swtResources.getColor(R.color_gray72));

		final Composite addrPanel = new Composite(addrComp, SWT.NONE);
		GridData addrPanelData = new GridData();
		addrPanelData.horizontalSpan = 2;
		addrPanel.setLayoutData(addrPanelData);
		addrPanel.setLayout(new GridLayout(3, false));

		ipRadio = projectGuiUtil.createButton(addrPanel, SWT.RADIO, Messages.service_astrictip, null);
		// IP is the default mode; showLoginSet switches to MAC when a form's address type is 2.
		ipRadio.setSelection(true);
		macRadio = projectGuiUtil.createButton(addrPanel, SWT.RADIO, Messages.service_astrictmac, null);
		addrDescLabel = projectGuiUtil.createLabel(addrPanel, SWT.NONE, Messages.service_astrictipdesc);
		GridData addrDescData = new GridData(GridData.FILL_HORIZONTAL);
		addrDescData.horizontalSpan = 2;
		addrDescLabel.setLayoutData(addrDescData);
		addrDescLabel.setForeground(swtResources.getColor(R.color_gray72));

		addrCaseLink = projectGuiUtil.createCLabelLink(addrPanel, SWT.END, Messages.service_astrictmaccase, null);
		// The example link opens a preview page for the mode currently selected: the MAC key when
		// the MAC radio is selected, otherwise the IP key. Errors are shown in a dialog and
		// printed, not rethrown.
		addrCaseLink.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				try {
					if (macRadio.getSelection()) {
						MainCtrl.getInstance().openPreviewUrl(PreviewKeys.CM_LS_MAC.name(),	addrCaseLink);
					} else {
						MainCtrl.getInstance().openPreviewUrl(PreviewKeys.CM_LS_IP.name(),	addrPanel);
					}
				} catch (Exception ex) {
					KSPromptDialog.showExceptionDefault(getFrameShell(), ex);
					PrintInfoUtil.print(ex);
				}
			}
		});


		GridData addrTextData = new GridData();
		addrTextData.horizontalSpan = 3;
		addrTextData.widthHint = 450;
		addrTextData.heightHint = 200;

		// Multi-line field holding one address per line; saveOrUpate splits it on \n or \r.
		addrText = projectGuiUtil.createText(addrPanel, SWT.BORDER|SWT.V_SCROLL|SWT.MULTI|SWT.WRAP, 4000, null);
		addrText.setLayoutData(addrTextData);
		addKeyListenerRecursive(addrPanel);
	}

	/**
	 * Gives a label on/off toggle behavior from its Boolean KS.VALUE data. Press shows a pressed
	 * image, click flips the value and sets the gray or highlighted image, and hover shows enter
	 * or exit images matching the current state. The data must already be set to a Boolean before
	 * any mouse event, or the cast fails; buildSettingPanel sets it to false first.
	 */
	protected void bindToggleIcon(final Label label){
		label.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseDown(MouseEvent e) {
				boolean enable = (Boolean)label.getData(KS.VALUE);
				if(enable){
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_filterDown));
				}else{
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_down));
				}
			}
			@Override
			public void mouseClick(MouseEvent event) {
				boolean enable = (Boolean)label.getData(KS.VALUE);
				if(enable){
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
				}else{
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
				}
				// The state flips only on a full click; mouseDown only changes the image.
				label.setData(KS.VALUE, !enable);
			}
		});
		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				boolean enable = (Boolean)label.getData(KS.VALUE);
				if(enable){
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_filterEnter));
				}else{
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_enter));
				}
			}
			@Override
			public void mouseExit(MouseEvent e) {
				boolean enable = (Boolean)label.getData(KS.VALUE);
				if(enable){
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
				}else{
					label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
				}
			}
		});
	}
	
	/**
	 * Sets the toggle value and its resting image directly without going through mouse events;
	 * showLoginSet uses it to reflect loaded forms.
	 */
	private void setToggleState(Label label,boolean enable){
		label.setData(KS.VALUE, enable);
		if(enable){
			label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
		}else{
			label.setImage(swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
		}
	}
	
	public void fillCustomerTree(List<BaseCustInfoForm> custList){
		// A null list leaves the tree empty and loads no agent.
		if(custList==null) return;
		Image image = swtResources.getImage(ResourceUiInterface.R.status_dlOnline);
		TreeItem firstItem = null;int i = 0;
		for (BaseCustInfoForm cust : custList) {
			// Entries whose base user type equals 1 are not listed and so can never be edited or
			// saved here.
			if(NumberUtils.isEqualsInt(cust.getBaseUserType(), 1)){
				continue;
			}
			TreeItem item = new TreeItem(customerTree,SWT.NONE);
			item.setImage(image);
			item.setText(frameUtil.getCustomerDisplayName(cust));
			// Each item stores the agent's customer id under KS.VALUE; selection handlers and
			// selectCustomerItem read it back to match forms.
			item.setData(KS.VALUE, cust.getBaseCustomerId());
			if(i==0) firstItem = item;
			i++;
		}
		if(firstItem!=null){
			// SWT does not send a selection event for setSelection, so the first agent's settings
			// are loaded explicitly on the next line.
			customerTree.setSelection(firstItem);
			loadCustomerSet(NumberUtils.object2Integer(firstItem.getData(KS.VALUE)));
		}
	}
	
	/**
	 * Fetches one agent's settings asynchronously and shows them. On failure, after the default
	 * handling, it shows an empty form on the UI thread through asyncExec. That empty form has no
	 * customer id, so it is not cached and currentCustomerId becomes null.
	 */
	private void loadCustomerSet(Integer customerId){
		manageCtrl.loadLoginLimitInfo(new KsCommCommandImpl(this) {
			@Override
			public void doResult(Object result) {
				CmCustomerLoginSetForm form = (CmCustomerLoginSetForm)result;
				showLoginSet(form);
			}
			@Override
			public void doException(Throwable ex) {
				super.doException(ex);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						showLoginSet(new CmCustomerLoginSetForm());
					}
				});
			}
		},customerId);
	}
	
	/**
	 * Pushes a form into the widgets and makes its id current. A form already cached for its id is
	 * not replaced, so edits kept in formMap survive reselection. Any exception is printed and the
	 * rest of the update is skipped, including setting currentCustomerId.
	 */
	public void showLoginSet(CmCustomerLoginSetForm form){
		try{
			Integer customerId = form.getCustomerId();
			if(customerId!=null && !formMap.containsKey(customerId)){
				formMap.put(customerId, form);
			}
			//启用登录时间
			boolean enableTime = KSUtil.isTrue(form.getEnableTime());
			//启用登录地址
			boolean enableAddr = KSUtil.isTrue(form.getEnableAddr());
			setToggleState(enableTimeLabel, enableTime);
			setToggleState(enableAddrLabel, enableAddr);
			
			String beginTimeText = KSUtil.getString(form.getTimeBegin());
			if(KSUtil.isNotEmpty(beginTimeText)){
				// A five-character HH:mm value gets seconds appended: begin "08:30" becomes
				// "08:30:00", and end "18:00" becomes "18:00:59", so the end time covers the whole
				// final minute.
				if(beginTimeText.length()==5){
					beginTimeText = beginTimeText+":00";
				}
				Date btime = KSUtil.stringDateAndTime(beginTimeText);
				this.beginTime.setSelection(btime);
			}
			String endTimeText = KSUtil.getString(form.getTimeEnd());
			if(KSUtil.isNotEmpty(endTimeText)){
				if(endTimeText.length()==5){
					endTimeText = endTimeText+":59";
				}
				Date etime = KSUtil.stringDateAndTime(endTimeText);
				this.endTime.setSelection(etime);
			}
			//登录地址类型
			if(NumberUtils.isEqualsInt(2, (Integer) form.getLoginAddrType())){
				macRadio.setSelection(true);ipRadio.setSelection(false);
				addrText.setText(KSUtil.getString(form.getLoginMac()));
				addrDescLabel.setText(Messages.service_astrictmacdesc);
				addrCaseLink.setText(Messages.service_astrictmaccase);
			}else{
				macRadio.setSelection(false);ipRadio.setSelection(true);
				addrText.setText(KSUtil.getString(form.getLoginIP()));
				addrDescLabel.setText(Messages.service_astrictipdesc);
				addrCaseLink.setText(Messages.service_astrictipcase);
			}
			// Set last, so collectForm writes back into the form whose values are now displayed.
			currentCustomerId = customerId;
		}catch(Exception ex){
			PrintInfoUtil.print("加载显示登录限制数据", ex);
		}
	}

	/**
	 * Returns false and selects the offending agent on the first validation failure. A true result
	 * means only that the save request was sent; the dialog closes later, when saveLoginLimits
	 * reports success.
	 */
	@Override
	public boolean saveOrUpate() {
		//收集客服的formMap
		collectForm();
		for(Map.Entry<Integer, CmCustomerLoginSetForm> entry:formMap.entrySet()){
			CmCustomerLoginSetForm loginForm = entry.getValue();
			Integer addrType = loginForm.getLoginAddrType();
			Integer custId = loginForm.getCustomerId();
			String custName = manageCtrl.getCustomerName(custId);
			Boolean enableAddr = loginForm.getEnableAddr();
				
			if(NumberUtils.isEqualsInt(addrType, 2)){
				//MAC地址
				String text = loginForm.getLoginMac();
				if(KSUtil.isNotEmpty(text)){
					boolean isError = false;
					if(KSUtil.isNotEmpty(text)){
						// Each non-blank line must pass its address check. "a\r\nb" splits into
						// "a", "" and "b", and the empty middle entry is skipped. The first bad
						// line stops the loop with isError true.
						String[] mac = text.split("\n|\r");
						if(mac!=null && mac.length>0){
							for(String temp:mac){
								if(KSUtil.isNotEmpty(temp)){
									isError = !KSValidateUtil.isMac(temp);
								}
								if(isError){
									break;
								}
							}
						}
					}
					if(isError){
						String msg = KSUtil.getPromptingString(Messages.service_tipmac, custName);
						KSPromptDialog.showErrorShort(getFrameShell(), msg);
						selectCustomerItem(loginForm);
						return false;
					}
				}else{
					// With no MAC text, the form fails only when the address rule is enabled.
					if(enableAddr && KSUtil.isEmpty(text)){
						String msg = KSUtil.getPromptingString(Messages.service_macaddress, custName)+Messages.base_noempty;
						KSPromptDialog.showErrorShort(getFrameShell(), msg);
						selectCustomerItem(loginForm);
						return false;
					}
				}
			}else if(NumberUtils.isEqualsInt(addrType, 0)){
				//IP地址
				String text = loginForm.getLoginIP();
				boolean isError = false;
				if(KSUtil.isNotEmpty(text)){
					String[] mac = text.split("\n|\r");
					if(mac!=null && mac.length>0){
						for(String temp:mac){
							if(KSUtil.isNotEmpty(temp)){
								isError = !KSValidateUtil.isIpAddress(temp);
							}
							if(isError){
								break;
							}
						}
					}
				}
				// Invalid IP lines are reported first; otherwise an empty list is rejected only
				// when the address rule is enabled.
				if(KSUtil.isNotEmpty(text) && isError){
					String msg = KSUtil.getPromptingString(Messages.service_tipip, custName);
					KSPromptDialog.showErrorShort(getFrameShell(), msg);
					selectCustomerItem(loginForm);
					return false;
				}else{
					if(enableAddr && KSUtil.isEmpty(text)){
						String msg = KSUtil.getPromptingString(Messages.service_ipaddress, custName)+Messages.base_noempty;
						KSPromptDialog.showErrorShort(getFrameShell(), msg);
						selectCustomerItem(loginForm);
						return false;
					}
				}
			}
		}
		setProgressVisible(true);
		// The whole cache is sent, including agents whose forms were only viewed and not changed.
		manageCtrl.saveLoginLimits(new KsCommCommandImpl(this){
			@Override
			public void doResult(Object result) {
				ServiceLoginAstrict.this.close();
			}
		},formMap);
		return true;
	}
	
	/**
	 * Selects the tree item whose stored id matches the form, then redisplays that form. The
	 * programmatic selection sends no event, so collectForm does not run here; saveOrUpate has
	 * already collected the visible agent.
	 */
	private void selectCustomerItem(CmCustomerLoginSetForm loginForm){
		Integer custId = loginForm.getCustomerId();
		TreeItem[] items = customerTree.getItems();
		if(items==null || custId==null) return;
		for(TreeItem item:items){
			Integer customerId = KSUtil.getInteger(item.getData(KS.VALUE));
			if(NumberUtils.isEqualsInt(custId, customerId)){
				customerTree.setSelection(item);
			}
		}
		showLoginSet(loginForm);
	}
	
	/**
	 * 收集form
	 */
	public boolean collectForm(){
		CmCustomerLoginSetForm loginForm = formMap.get(currentCustomerId);
		if(loginForm==null){
			return false;
		}
		loginForm.setTimeBegin(KSUtil.getString(beginTime.getText().trim()));
		loginForm.setTimeEnd(KSUtil.getString(endTime.getText().trim()));
		loginForm.setEnableTime((Boolean)enableTimeLabel.getData(KS.VALUE));
		// Converted through getString and isTrue, so the stored Boolean becomes a primitive flag.
		loginForm.setEnableAddr(KSUtil.isTrue(KSUtil.getString(enableAddrLabel.getData(KS.VALUE))));
		
		String text = addrText.getText().trim();
		if(macRadio.getSelection()){
			//MAC地址
			loginForm.setLoginAddrType(2);
			// Only word characters and line breaks, plus hyphens as the pattern reads, are kept,
			// so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF". The other type's stored list is
			// left untouched.
			loginForm.setLoginMac(text.replaceAll("[^\\w-\n\r]", ""));
		}else{
			//IP地址
			loginForm.setLoginAddrType(0);
			loginForm.setLoginIP(KSUtil.getString(text));
		}
		return true;
	}
	
	public void addListeners(){
		customerTree.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				//收集上一个客服数据
				collectForm();
				TreeItem treeItem = (TreeItem)e.item;
				if(treeItem==null) return;
				Integer customerId = NumberUtils.object2Integer(treeItem.getData(KS.VALUE));
				// Agents already cached are shown from memory; others are fetched, and the fetch
				// result is cached by showLoginSet.
				if(formMap.containsKey(customerId)){
					showLoginSet(formMap.get(customerId));
				}else{
					//加载数据
					setProgressVisible(true);
					loadCustomerSet(customerId);
				}
			}
		});
		// mouseDown fires before the radio's selection changes, so the currently shown text still
		// belongs to the old mode. Pressing the already selected radio does nothing. Otherwise the
		// visible text is saved into the old mode's field, and the new mode's stored list replaces
		// it, so switching back and forth loses neither list.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if(currentCustomerId==null) return;
				Widget widget = e.widget;
				if(((Button)widget).getSelection()){
					return;
				}
				CmCustomerLoginSetForm loginForm = formMap.get(currentCustomerId);
				if(loginForm==null){
					return;
				}
				lastClickedWidget = widget;
				if(widget==macRadio){
					loginForm.setLoginIP(KSUtil.getString(addrText.getText().trim()));
					addrText.setText(KSUtil.getString(loginForm.getLoginMac()));
					addrDescLabel.setText(Messages.service_astrictmacdesc);
					addrCaseLink.setText(Messages.service_astrictmaccase);
				}else{
					loginForm.setLoginMac(KSUtil.getString(addrText.getText().trim()));
					addrText.setText(KSUtil.getString(loginForm.getLoginIP()));
					addrDescLabel.setText(Messages.service_astrictipdesc);
					addrCaseLink.setText(Messages.service_astrictipcase);
				}
			}
		};
		ipRadio.addMouseListener(mouseAdapter);
		macRadio.addMouseListener(mouseAdapter);
	}
}
