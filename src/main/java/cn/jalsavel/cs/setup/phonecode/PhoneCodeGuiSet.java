/*
 * Builds a settings panel of switch rows for mobile code options: a float icon row, an invite
 * window row and, only when the memory service reports AF_OCVITIP, an offline message row. Each
 * switch keeps its on/off state in its "value" data and shows it with a matching image. A click
 * sends the current state to the GenerateCodeCtrl stored on the parent shell, and its callback
 * flips the image, the data and the matching flag on mobileCfg. initData loads mobileCfg from the
 * composite stored as "curSelected" and redraws the switches, so buildLayout must have created the
 * labels first.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.setup.GenerateCodeCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PhoneCodeGuiSet extends PublicShell implements SetData {
	private Composite parentComposite;
	
	/**
	 * Switch label of the float icon row; the shared click listener compares e.widget to it by
	 * identity to choose the action.
	 */
	private Label floatLabel;
	
	private Label inviteLabel;
	
	/**
	 * Stays null when the AF_OCVITIP service is absent, so initData checks it before use.
	 */
	private Label msgLabel;
	
	//行为一：移动图标属性
	private PhoneMovingIcon movingIconWindow;
	//行为二：邀请窗属性
	private PhoneCodeInvite inviteWindow;
	
	/**
	 * 单击事件
	 */
	private MouseListener clickListener;
	
	/**
	 * 持续事件
	 */
	private MouseTrackListener trackListener;

	/**
	 * The composite is kept so listeners and initData can reach its shell data and its
	 * "curSelected" data.
	 */
	public PhoneCodeGuiSet(Composite mainComposite) {
		super(mainComposite);
		this.parentComposite=mainComposite;
	}

	@Override
	public void buildLayout(Composite mainComposite) {
		Composite composite = new Composite(mainComposite, SWT.NONE);
		composite.setLayout(frameUtil.createGridLayout(1));
		composite.setBackground(swtResources.getColor(R.color_white));
		
		floatLabel = createRow(composite,R.guiset_float,Messages.code_movingicon,Messages.code_movingiconti);
		inviteLabel = createRow(composite,R.guiset_invite,Messages.code_inviteicon,Messages.code_inviteiconti);
		// The third row is optional; without it msgLabel stays null and no switch can produce the
		// unMsg action.
		if (LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_OCVITIP.name())){
			msgLabel = createRow(composite,R.guiset_msg,Messages.code_unmsg,Messages.code_unmsgtip);
		}
	}
	
	private Label createRow(final Composite composite,String imageKey,String title,String tip){
		return createEntry(composite,imageKey, title, tip,null);
	}
	/**
	 * Each row is a four-column grid over the guiset_back2 image: the icon spans two rows, then
	 * the title, the switch and the setup link (both spanning two rows); the tip fills column two
	 * of the second row. Returns the switch label.
	 */
	private Label createEntry(final Composite composite,String imageKey,final String title,String tip,String setUpLable){
		//面板整体布局
		Composite keyComposite = new Composite(composite, SWT.NONE);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		Image back = swtResources.getImage(R.guiset_back2);
		// The row is fixed to the height of its background image.
		gridData3.heightHint = back.getBounds().height;
		keyComposite.setLayoutData(gridData3);
		GridLayout gridLayout2 = new GridLayout(4,false);
		gridLayout2.marginLeft=30;
		gridLayout2.marginRight=30;
		gridLayout2.horizontalSpacing=10;
		keyComposite.setLayout(gridLayout2);
		keyComposite.setBackgroundImage(back);
		// INHERIT_FORCE makes the child widgets draw over the row's background image.
		keyComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		//第一列，第一行，图片
		Label image = projectGuiUtil.createLabel(keyComposite);
		Image swImage = swtResources.getImage(imageKey);
		image.setImage(swImage);
		GridData gridData = new GridData();
		gridData.verticalSpan=2;
		image.setLayoutData(gridData);
		//第二列，第一行，标题
		Label label1 = projectGuiUtil.createLabel(keyComposite,SWT.NONE,title);
		label1.setFont(swtResources.getBoldFont(FontResources.f11));; 
		GridData gridData1 = new GridData(SWT.FILL,SWT.BOTTOM, true, true);
		label1.setLayoutData(gridData1);
		//第三列，开关按钮
		Label label2 = projectGuiUtil.createLabel(keyComposite,SWT.RIGHT,"");
		GridData gridData2 = new GridData(SWT.FILL,GridData.VERTICAL_ALIGN_BEGINNING, false, true);
		gridData2.verticalSpan=2;
		gridData2.horizontalAlignment=SWT.RIGHT;
		label2.setLayoutData(gridData2);
		// Every switch starts on, with the hiccup_filter image, until initData applies the stored
		// flags.
		label2.setData("value", true);
		Image filterImage = swtResources.getImage(R.hiccup_filter);
		label2.setImage(filterImage);	
		//绑定事件
		bindListeners(label2);
		
		// createRow always passes null, so the link text falls back to
		// Messages.code_enteringsetup.
		CLabel titleButton = projectGuiUtil.createCLabelLink(keyComposite, SWT.NONE,setUpLable==null||"".equals(setUpLable)?Messages.code_enteringsetup:setUpLable,null );
		GridData gridData4 = new GridData(SWT.FILL,GridData.VERTICAL_ALIGN_BEGINNING, false, true);
		gridData4.verticalSpan=2;
		titleButton.setLayoutData(gridData4);
		
		titleButton.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				//调用父窗口的控制层
				GenerateCodeCtrl generateCodeCtrl = (GenerateCodeCtrl) keyComposite.getShell().getData(GenerateCodeShell.CTRL_KEY);
				GenerateCodeShell codeShell = (GenerateCodeShell) keyComposite.getShell().getData(GenerateCodeShell.SHELL_KEY);
				// The row title decides which window opens; the first two windows are cached and
				// rebuilt only when null or disposed.
				if (Messages.code_movingicon.equals(title)){//行为一：移动浮标属性
					if (movingIconWindow == null||movingIconWindow.isFrameDisposed()){
						movingIconWindow = (PhoneMovingIcon) new PhoneMovingIcon(keyComposite.getShell()).setCodeShell(codeShell)
								.setCodeCtrl(generateCodeCtrl);
					}
					movingIconWindow.open();
				}else if (Messages.code_inviteicon.equals(title)){//行为二：邀请窗属性
					if (inviteWindow == null||inviteWindow.isFrameDisposed()){
						inviteWindow = (PhoneCodeInvite) new PhoneCodeInvite(keyComposite.getShell()).setCodeShell(codeShell)
								.setCodeCtrl(generateCodeCtrl);
					}
					inviteWindow.open();
				}else if(Messages.code_unmsg.equals(title)){
					GenerateCodeCtrl ctrl = (GenerateCodeCtrl) keyComposite.getShell().getData(GenerateCodeShell.CTRL_KEY);
					// Unlike the other two, a new PhoneUnmsg is made on each click and receives
					// mobileCfg as it is now, which is null if initData found no selection.
					PhoneUnmsg phone = new PhoneUnmsg(keyComposite.getShell(),mobileCfg,ctrl);
					phone.open();
				}
			}
		});
		
		Label titleTip = projectGuiUtil.createLabel(keyComposite,SWT.NONE,tip);
		GridData gridData5 = new GridData(SWT.FILL,SWT.TOP, true, true);
		titleTip.setLayoutData(gridData5);
		titleTip.setForeground(swtResources.getColor(R.color_gray72));
		//其它面板事件监听
		onSetup();
		return label2;
	}

	
	/**
	 * One click listener and one track listener are created lazily and shared by all switches;
	 * each handler finds its switch through e.widget.
	 */
	private void bindListeners(final Label label2) {
			if (clickListener == null) {
				clickListener = new MouseClickListener() {
					//鼠标经过按下时
					public void mouseDown(MouseEvent e) {
						// Pressing shows a pressed image that matches the current state.
						Label toggleButton = (Label) e.widget;
						boolean value = (boolean) toggleButton.getData("value");
						if(value){
							toggleButton.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filterDown));
						}else{
							toggleButton.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_down));
						}
					}

					//鼠标单击事件 
					@Override
					public void mouseClick(MouseEvent e) {
						final Label label = (Label)e.widget;
						GcConstant.PhoneGCAction action = null;
						// A label that is none of the three switches returns without calling the
						// controller.
						if(label==floatLabel){
							action = GcConstant.PhoneGCAction.openFloat;
						}else if (label == inviteLabel) {
							action = GcConstant.PhoneGCAction.openInvite;
						} else if (label == msgLabel) {
							action = GcConstant.PhoneGCAction.unMsg;
						}else{
							return;
						}
						//调用父窗口的控制层
						GenerateCodeCtrl generateCodeCtrl = (GenerateCodeCtrl) parentComposite.getShell().getData(GenerateCodeShell.CTRL_KEY);
						
						boolean enable = (boolean) label.getData("value");
						final GcConstant.PhoneGCAction finalAction = action;
						final boolean finalEnable = enable;
						// The current value, not the new one, is sent; the state changes only
						// inside execute. Example: float switch on (true) → true is sent → execute
						// sets false, hiccup_gray and setEnableFloatIcon(false).
						generateCodeCtrl.updatePhoneEnableButton(mobileCfg,enable, action, new KsCommCommandImpl((Shell)parentComposite.getShell()) {
							
							@Override
							public void execute(Object jsonData) {
								// finalEnable is the value read at click time, so the new state is
								// its inverse.
								boolean newEnable = !finalEnable;
								label.setImage(ResourceUiInterface.swtResources.getImage(newEnable?ResourceUiInterface.R.hiccup_filter:ResourceUiInterface.R.hiccup_gray));
								label.setData("value", newEnable );
								
								// switch的every case中，赋值的属性未必相同，整体观察最终执行结果；
								switch (finalAction) {
									case openFloat:		//打开浮动浮窗	浮窗
										mobileCfg.setEnableFloatIcon(newEnable);
										break;
										case openInvite:	//打开邀请窗	邀请
											mobileCfg.setEnableInviteWin(newEnable);
											break;
										case unMsg:	//未接入离线消息提示	未接入离线消息提示
											mobileCfg.setEnableMsg(newEnable);
										break;
									default:
										break;
								}
							}
						});
						
						}
					};
			}
			label2.addMouseListener(clickListener);

			if (trackListener == null) {
				trackListener = new MouseTrackAdapter() {
					// Hover images match the state; mouseExit restores the resting image for the
					// same state.
					public void mouseEnter(MouseEvent e) {
						Label toggleButton = (Label) e.widget;
						boolean value = (boolean)toggleButton.getData("value");
						if(value){
							toggleButton.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filterEnter));
						}else{
							toggleButton.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_enter));
						}
					}

					public void mouseExit(MouseEvent e) {
						Label toggleButton = (Label) e.widget;
						boolean value = (boolean) toggleButton.getData("value");
						if(value){
							toggleButton.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_filter));
						}else{
							toggleButton.setImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.hiccup_gray));
						}
					}
				};
			}
			label2.addMouseTrackListener(trackListener);
		}

	
	
	
	/**
	 * 扩展事件
	 */
	@Override
	protected void onSetup() {
	}
	
	/**
	 * Shared by the switch callbacks and the unmsg window; null when nothing is selected.
	 */
	private Gc2MobileCfgForm mobileCfg;
	
	
	/**
	 * Image and "value" data are set together, with the same image pairing the click callback
	 * uses.
	 */
	private void setToggleState(Label label, boolean enabled) {
		Image swtImage = swtResources.getImage(enabled?R.hiccup_filter:R.hiccup_gray);
		label.setImage(swtImage);
		label.setData("value", enabled);
	}
	

	@Override
	public void initData() {
		Composite curSelected = (Composite) parentComposite.getData("curSelected");
		// With no selection, mobileCfg becomes null and the switches keep their current images.
		if(curSelected == null){
			mobileCfg = null;
		}else{
			Gc2BasicCfgForm basicCfg = (Gc2BasicCfgForm)curSelected.getData("value");
			mobileCfg = basicCfg.getMobileCfg();
		}
		if(mobileCfg!=null){
			setToggleState(floatLabel, KSUtil.isTrue(mobileCfg.getEnableFloatIcon()));
			setToggleState(inviteLabel, KSUtil.isTrue(mobileCfg.getEnableInviteWin()));
			if(msgLabel!=null){
				setToggleState(msgLabel, KSUtil.isTrue(mobileCfg.getEnableMsg()));	
			}
		}
	}

	@Override
	public boolean saveOrUpate() {
		// Nothing is saved here; each switch change goes through the controller when it is
		// clicked.
		return false;
	}

	@Override
	public String getValidationError() {
		return null;
	}

	@Override
	public void reset() {
		// Reloads the switches from the current selection.
		initData();
	}
}
