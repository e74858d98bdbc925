/*
 * Builds the personal WeChat auto-reply settings page as four stacked sections: welcome, busy,
 * leave and no-reply. Each section has a checkbox, a reply text box and a restore-defaults row;
 * the no-reply section also has a minutes field. Controls are tagged with KS.NAME keys. initData
 * loads the saved form asynchronously and pushes its properties into the controls by those keys.
 * getValue collects them back into the same form object when the page is dirty. onScroll and
 * initExtraUi share the stateKey marker to highlight one section at a time.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.setup.AutoResponseCtrl;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * 个人设置（微信）
 **/
public class PersonWeChat extends ClientPanel2015{
	
	/**
	 * Provides both the saved and the default auto-reply loads. It is fetched in the constructor
	 * and fetched again in initData if still null.
	 */
	protected AutoResponseCtrl autoResponseCtrl;
	
	private Composite welcomeComposite;
	private Composite busyComposite;
	private Composite leaveComposite;
	private Composite noReplyComposite;
	/**
	 * The form delivered by the last initData callback; getValue writes edited control values back
	 * into this same object.
	 */
	private WxPcAutoResponseForm responseForm;
	
	/**
	 * Every section's enable checkbox, in creation order. initData replays a Selection event on
	 * each so the reply boxes' visibility matches the loaded state.
	 */
	private List<KSButton> buttons = new ArrayList<KSButton>();

	public PersonWeChat(Composite parent, int style) {
		super(parent, style);
		autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
	}

	@Override
	public void createContent(Composite parent) {
		// Each section is given the next index in turn: welcome 0, busy 1, leave 2, no-reply 3.
		int index = 0;
		welcomeComposite = createSectionPanel(parent, Messages.micro_welcome,index++);
		createWelcomePanel(welcomeComposite);
		// The welcome group starts selected. In this class, 2 on stateKey marks the selected
		// group and 0 marks the others.
		welcomeComposite.setData(stateKey,2);

		busyComposite = createSectionPanel(parent, Messages.micro_busy,index++);
		createBusyPanel(busyComposite);
		
		leaveComposite = createSectionPanel(parent, Messages.micro_Leave, index++);
		createLeavePanel(leaveComposite);
		
		noReplyComposite = createSectionPanel(parent, Messages.micro_nothair, index++);
		createWaitPanel(noReplyComposite);
		
		// Adds a blank spacer under the last section. Its height is whatever communal's height
		// leaves after 155 pixels and the no-reply section's preferred height, so 600 - 155 - 300
		// gives 145. Nothing is added when the result is zero or less.
		int preBottomHeight = communal.getBounds().height-155-noReplyComposite.computeSize(-1, -1).y;
		if(preBottomHeight>0){
			Composite preComposite = new Composite(parent,SWT.NONE);
			GridData preData = new GridData(GridData.FILL_HORIZONTAL);
			preData.heightHint = preBottomHeight;
			preComposite.setLayoutData(preData);
		}
		
		// The controls must exist before initData pushes values into them by KS.NAME.
		initData();
		bindModifyListener(parent);
	}
	
	@Override
	public void initData() {
		if(autoResponseCtrl==null){ autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl(); }
		// The load returns through a callback, so the controls keep their creation defaults, such
		// as "10" minutes, until it runs. Failures are ignored, which also leaves the progress
		// indicator as it was.
		autoResponseCtrl.loadWxPcAutoResponse(new KsCommCommand() {
			@Override
			public void doCallback(Object result) {
				WxPcAutoResponseForm wxResponseForm = (WxPcAutoResponseForm)result;
				// Kept so getValue can later copy edits back into this object.
				responseForm = wxResponseForm;
				Map<String,Object> map = KSUtil.setBean2Map(wxResponseForm);
				// Matches map keys such as "enabledBusy" or "busyRespose" against the KS.NAME data
				// set on each control.
				ResourceUiInterface.frameUtil.setControlValues(contentComposite, map);
				if(buttons!=null){
					for(Iterator<KSButton> it = buttons.iterator();it.hasNext();){
						KSButton button = it.next();
						// Replays each checkbox's selection listener, which shows or hides its
						// reply box to match the checkbox state just loaded.
						SWTUtil.doSwtEvent(button, SWT.Selection);
					}
				}
				// Hides the progress indicator 100 ms later on the UI thread rather than
				// immediately.
				getDisplay().timerExec(100,new Runnable(){
					@Override
					public void run() {
						communal.setProgressVisible(false);
					}
				});
			}
			@Override
			public void doException(Throwable throwable) {}
		});
	}
	
	@Override
	public Map<String,Object> getValue(boolean validate) {
		if(contentComposite==null){ return null; }
		boolean isDirty = isDirty();
		//要求验证且有修改
		if(validate&&isDirty){ 
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("validate", false);
			return result;
		}
		if(isDirty){
			boolean isSaved = fillFormMap();
			if(isSaved){
				//将控件中的值设置到微信自动应答
				Map<String,Object> map = new HashMap<String, Object>();
				// Collects every named control under contentComposite, across all four sections,
				// not just the visible one.
				frameUtil.collectFormData(contentComposite, map);
				SWTUtil.map2Bean(map, responseForm);
				// Tells the micro controller to pick up the updated auto-reply settings after the
				// form object has been changed.
				KSMicroCtrl.getInstance().refreshAutoResponse();
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("isSave", true);
				return result;
			}
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("validate", true);
			return result;
		}
		return null;
	}
	
	private boolean fillFormMap() {
		Map<String,Object> map = new HashMap<String,Object>();
		frameUtil.collectFormData(contentComposite, map);
		return true;
	}
	
	/**
	 * The three single-message sections share one layout: one column with 18-pixel side margins
	 * and 10-pixel spacing. They differ only in title and field names.
	 */
	private void createWelcomePanel(Composite panel){
		Composite welcomeComposite = new KsEnableVisiblePanel(panel,SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		welcomeComposite.setLayout(layout);
		welcomeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createResponsePanel(welcomeComposite, Messages.micro_welcome15, "enabledAccept", "acceptRespose");
	}
	
	private void createBusyPanel(Composite panel){
		Composite busyComposite = new KsEnableVisiblePanel(panel,SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		busyComposite.setLayout(layout);
		busyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createResponsePanel(busyComposite, Messages.micro_busy15, "enabledBusy", "busyRespose");

	}
	
	private void createLeavePanel(Composite panel){
		Composite leaveComposite = new KsEnableVisiblePanel(panel,SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		leaveComposite.setLayout(layout);
		leaveComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		createResponsePanel(leaveComposite, Messages.micro_leave15, "enabledLeave", "leaveRespose");
	}
	
	
	private void createWaitPanel(final Composite panel){
		final Composite dynamicPanel = new KsEnableVisiblePanel(panel,SWT.NONE);
		// Three columns so the checkbox, minutes field and "minute" label sit on one row; the
		// reply box below spans all three.
		GridLayout layout = frameUtil.createGridLayout(3);
		layout.marginTop = 10;
		layout.marginLeft = 18;
		layout.marginRight = 18;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		dynamicPanel.setLayout(layout);
		dynamicPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//添加微信设置控件  客户未发送消息时，指定分钟后自动发送
		final KSButton waitButton = createButton(dynamicPanel, SWT.CHECK, "enabledWait", Messages.micro_nosend);
		Text waitText = projectGuiUtil.createText(dynamicPanel, SWT.BORDER,"");
		// Restricts typing in the minutes field via a helper, called with the argument 3.
		SWTUtil.setTextDigitsListener(waitText,3);
		GridData waitTData = new GridData(30, -1);
		waitText.setLayoutData(waitTData);
		// Shown until initData's callback overwrites it with the saved waitTime.
		waitText.setText("10");
		waitText.setData(KS.NAME, "waitTime");
		waitText.setBackground(swtResources.getColor(R.color_white));   
		projectGuiUtil.createLabel(dynamicPanel,SWT.NONE, Messages.micro_minute);
		buttons.add(waitButton);
		
		final Text responseText= projectGuiUtil.createText(dynamicPanel, SWT.BORDER| SWT.V_SCROLL|SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.heightHint = 90;
		data.horizontalIndent = 20;
		responseText.setLayoutData(data);
		responseText.setBackground(swtResources.getColor(R.color_white)); 
		// Reply text is capped at 500 characters here and in createResponsePanel.
		responseText.setTextLimit(500);
		responseText.setData(KS.NAME, "waitRespose");
		addButtonRow(dynamicPanel, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Restores only this section's checkbox, minutes and message from the server
				// defaults; other sections keep their edits.
				refreshPanel(dynamicPanel,waitButton, "enabledWait", "waitTime", "waitRespose");
				
			}
		},20,3);
		
		waitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button waitButton = ((Button)e.widget);
				boolean visible = waitButton.getSelection();
				// Only the reply box is hidden; the minutes field and label stay visible whatever
				// the checkbox state. Re-laying out the parent and the scroll area lets the space
				// collapse or reopen.
				responseText.setVisible(visible);
				waitButton.getParent().layout();
				scrollComposite.refreshLayout();
			}
		});
	}
	
	/**
	 * 刷新面板（恢复默认操作）
	 *	@param panel
	 *	@param button
	 *	@param enableField
	 *	@param numberField
	 *	@param messageField
	 */
	public void refreshPanel(final Composite panel,final KSButton button, final String enableField, final String numberField, final String messageField){
		// Copies only the named fields from the default form into panel, so other sections are
		// untouched. The single-message sections pass their message key as numberField and null as
		// messageField. As a result, map2 then holds just the enable flag and that message. Firing
		// Selection afterwards re-syncs the reply box visibility with the restored checkbox.
		autoResponseCtrl.loadWxDefaultResponse(new KsCommCommand() {
				@Override
				public void doCallback(Object result) {
					Map<String,Object> map = KSUtil.setBean2Map((WxPcAutoResponseForm)result);
					Map<String,Object> map2 = new HashMap<String,Object>();
					map2.put(enableField, map.get(enableField));
					map2.put(numberField, map.get(numberField));
					if(messageField!=null){
						map2.put(messageField, map.get(messageField));
					}
					ResourceUiInterface.frameUtil.setControlValues(panel, map2);
					if(button!=null){
						SWTUtil.doSwtEvent(button, SWT.Selection);
					}
				}
				@Override
				public void doException(Throwable throwable) {}
			});
	}

	
	@Override
	protected void onScroll(Event event) {
		// Probes a point 20 pixels in and 50 pixels below the top of the visible area. The section
		// whose bounds contain it becomes the selected one.
		Point scrollOrigin = this.scrollComposite.getOrigin();
		Rectangle rect1 = welcomeComposite.getBounds();
		Rectangle rect2 = busyComposite.getBounds();
		Rectangle rect3 = leaveComposite.getBounds();
		Rectangle rect4 = noReplyComposite.getBounds();
		Composite selectPanel =null;
		// For example, with the origin at y=400 the probe is y=450; if busy spans y 300 to 520,
		// busy is marked 2 and the others 0.
		Point eventPoint = new Point(20, scrollOrigin.y+50);
		if(rect1.contains(eventPoint)){
			selectPanel = welcomeComposite;
			welcomeComposite.setData(stateKey,2);
			communal.onPanelCreated(this, welcomeComposite);
		}else if(rect2.contains(eventPoint)){
			selectPanel = busyComposite;
			busyComposite.setData(stateKey,2);
			communal.onPanelCreated(this, busyComposite);
		}else if(rect3.contains(eventPoint)){
			selectPanel = leaveComposite;
			leaveComposite.setData(stateKey,2);
			communal.onPanelCreated(this, leaveComposite);
		}else if(rect4.contains(eventPoint)){
			selectPanel = noReplyComposite;
			noReplyComposite.setData(stateKey,2);
			communal.onPanelCreated(this, noReplyComposite);
		}
		// When the probe falls in no section, such as the bottom spacer, all markers are left
		// unchanged.
		if(selectPanel!=null){
			if(!selectPanel.equals(welcomeComposite)){
				welcomeComposite.setData(stateKey,0);
			}
			if(!selectPanel.equals(busyComposite)){
				busyComposite.setData(stateKey,0);
			}
			if(!selectPanel.equals(leaveComposite)){
				leaveComposite.setData(stateKey,0);
			}
			if(!selectPanel.equals(noReplyComposite)){
				noReplyComposite.setData(stateKey,0);
			}
			// All four sections are redrawn so the changed stateKey markers show.
			welcomeComposite.redraw();
			busyComposite.redraw();
			leaveComposite.redraw();
			noReplyComposite.redraw();
		}
	}
	
	/** 选中界面*/
	@Override
	public void initExtraUi(Composite select) {
		// A composite that is not one of the four sections leaves rect null, so nothing is marked
		// or scrolled.
		if(select==null){ return; }
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		
		//获取当前的滚动条
		ScrollBar scrollBar = scrollComposite.getVerticalBar();
		int scrollMin = scrollBar.getMinimum();
		int scrollValue = scrollBar.getSelection();
		
		Rectangle rect = null;
		if(select.equals(welcomeComposite)){
			rect = welcomeComposite.getBounds();
			welcomeComposite.setData(stateKey,2);
		}else if(select.equals(busyComposite)){
			rect = busyComposite.getBounds();
			busyComposite.setData(stateKey,2);
		}else if(select.equals(leaveComposite)){
			rect = leaveComposite.getBounds();
			leaveComposite.setData(stateKey,2);
		}else if(select.equals(noReplyComposite)){
			rect = noReplyComposite.getBounds();
			noReplyComposite.setData(stateKey,2);
		}
		if(rect!=null){
			if(!select.equals(welcomeComposite)){
				welcomeComposite.setData(stateKey,0);
			}
			if(!select.equals(busyComposite)){
				busyComposite.setData(stateKey,0);
			}
			if(!select.equals(leaveComposite)){
				leaveComposite.setData(stateKey,0);
			}
			if(!select.equals(noReplyComposite)){
				noReplyComposite.setData(stateKey,0);
			}
			welcomeComposite.redraw();
			busyComposite.redraw();
			leaveComposite.redraw();
			noReplyComposite.redraw();
			// Moves both the scrollbar and the origin so the chosen section sits 10 pixels below
			// the top. For example, a section at y=480 gives origin y=470.
			scrollBar.setSelection(rect.y - scrollMin);
			int x = rect.x;
			int y = rect.y-10;
			scrollComposite.setOrigin(new Point(x,y));
		}
	}
	
	private void createResponsePanel(final Composite panel,String title,final String enableField,final String messageField){
		// The checkbox carries enableField as its name and is registered in buttons for the replay
		// in initData.
		final KSButton button = createButton(panel, SWT.CHECK, enableField,title);
		buttons.add(button);
		
		final Text responseText= projectGuiUtil.createText(panel, SWT.BORDER| SWT.V_SCROLL|SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 90;
		data.horizontalIndent = 20;
		responseText.setBackground(swtResources.getColor(R.color_white)); 
		responseText.setLayoutData(data);
		responseText.setTextLimit(500);
		responseText.setData(KS.NAME, messageField);
		addButtonRow(panel, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// Passes messageField in the numberField slot with a null messageField, so the
				// reset restores just the checkbox and this section's reply text.
				refreshPanel(panel,button, enableField, messageField, null);
				
			}
		},20,1);
		
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = ((Button)e.widget);
				boolean visible = button.getSelection();
				// Hiding the box keeps its text, so getValue still collects it even while the
				// section is disabled.
				responseText.setVisible(visible);
				button.getParent().layout();
				scrollComposite.refreshLayout();
			}
		});
	}

}
