/*
 * Builds the advanced-options page of the chat window settings, fills it from a CwCompCfgForm and
 * writes it back. buildLayout creates the option check boxes and the auto-count row; the visitor
 * contact groups are added only when the visitor-collection service is enabled or getIsSell is
 * true for it. Each control gets a name that matches a key in the map that loadData and
 * saveOrUpate pass to frameUtil. initData takes the form from ctrl and calls loadData, which uses
 * panel, so buildLayout must run first. The Default button copies this page's fields from
 * ctrl.getDefaultCompCfgForm and then reloads.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.cw.CwCompCfgForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 聊天窗口-高级功能
 */
public class ChatHigherFunction extends PublicChatWindow {
	/**
	 * Form being edited. initData sets it, loadData reads it, and the Default callback and
	 * saveOrUpate write into it in place.
	 */
	private CwCompCfgForm cfgForm;
	/**
	 * Root of the page. loadData and saveOrUpate use it as the scope in which named controls are
	 * filled and collected.
	 */
	private Composite panel;
	
	public ChatHigherFunction(Composite parent) {
		super(parent);
	}
	
	@Override
	public void buildLayout(Composite parent) {
		this.panel = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(1);
		layout.marginTop = 10;
		panel.setLayout(layout);
		
		createTitleLabel(panel, Messages.chat_higherfunction); 
		
		// A single column, so each option button and the filler label that createOptionButton adds
		// after it each take a row of their own.
		Composite buttonComposite = new Composite(panel, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout2 = new GridLayout(1,false);
		layout2.marginLeft = 40;
		buttonComposite.setLayout(layout2);
		
		// The control name matches the map key, cwAdvSound here, so the form value reaches this
		// check box on load and comes back from it on save.
		setControlName(createOptionButton(buttonComposite, Messages.chat_visitorsopenal, null),"cwAdvSound");
		
		setControlName(createOptionButton(buttonComposite, Messages.chat_visitorsover, null),"cwAdvSvExitEnable");
		
		createAutoCountRow(buttonComposite);
		
		//访客信息收集
		if(LocalSourceCtrl.getInstance().getMemoryService().isServiceEnabled(IncrementServices.AF_OC_VISCOLLECTION.name()) || IncrementServices.AF_OC_VISCOLLECTION.getIsSell()){
			// Reached only under the service check above; otherwise the two contact groups are
			// never built and their keys have no control.
			setControlName(projectGuiUtil.createButton(buttonComposite, SWT.CHECK, Messages.chat_visitorscollect, null),"cwAdvVicEnable");
			Composite sectionIntroComposite = new Composite(buttonComposite,SWT.NONE);
			sectionIntroComposite.setLayout(frameUtil.createMarginlessGridLayout(2,false));
			projectGuiUtil.createLabel(sectionIntroComposite, SWT.NONE,Messages.chat_visitorscollectti).setForeground(swtResources.getColor(R.color_gray72));
			// The link opens the visitor-data preview over chatWindowShell.
			projectGuiUtil.createCLabelLink(sectionIntroComposite, SWT.NONE, Messages.chat_lockvisitodata, null).addMouseListener(new MouseClickListener(){
				@Override
				public void mouseClick(MouseEvent e) {
					MainCtrl.getInstance().openPreview(PreviewKeys.CW_JMSZ_VISITORDATA.toString(),chatWindowShell);
				}
			});
			
			//访客资料
			createContactFields(buttonComposite, Messages.chat_visitodata, "cwAdvVicDis");
			
			//非必填项
			createContactFields(buttonComposite, Messages.chat_nonrequired, "cwAdvVicReq");
		}
		
		// Added to panel below every option group.
		createDefaultButton(panel);
		
		// Called last, once every control under panel exists.
		addChangeListener(panel);
	}
	
	/**
	 * Builds one three-column row with the auto-enable check box, a count field and a unit label,
	 * then adds a spacer to the outer column.
	 */
	private void createAutoCountRow(Composite parent){
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = frameUtil.createGridLayout(3);
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		
		setControlName(projectGuiUtil.createButton(composite, SWT.CHECK, Messages.chat_visitornumber, null),"cwAdvSvAutoEnable");
		
		Text autoCountText = projectGuiUtil.createText(composite, SWT.BORDER);
		// Input is limited through SWTUtil.setTextDigitsListener, with 4 as its length argument.
		SWTUtil.setTextDigitsListener(autoCountText, 4);
		// Width hint of 35 pixels; -1 is SWT.DEFAULT, so the height follows the text's own size.
		autoCountText.setLayoutData(new GridData(35,-1));
		setControlName(autoCountText, "cwAdvSvAutoCount");
		
		projectGuiUtil.createLabel(composite,SWT.NONE,Messages.base_tiao);
		
		// The spacer goes into parent rather than the row, so it takes its own row below the row.
		frameUtil.addSpacer(parent,1,10);
	}
	
	/**
	 * 创建联系方式选项
	 */
	private void createContactFields(Composite parent, String title, String name){
		// Thirteen columns fit one row: the title label plus six buttons, each followed by the
		// filler cell from createOptionButton, gives 1 + 6 × 2 = 13. All six buttons share one
		// name and differ by value token. loadData supplies that name with a list, and saveOrUpate
		// joins the list it gets back.
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = frameUtil.createGridLayout(13);
		gridLayout.marginLeft = 25;
		composite.setLayout(gridLayout);
		projectGuiUtil.createRightLabel(composite, title+"：");
		
		Button nameButton = createOptionButton(composite, Messages.base_name,null);
		setControlName(nameButton, name);
		setControlValue(nameButton, "name");
		
		Button emailButton = createOptionButton(composite, Messages.base_email2, null);
		setControlName(emailButton, name);
		setControlValue(emailButton, "email");
		
		Button qqButton = createOptionButton(composite,Messages.base_qq,null);
		setControlName(qqButton, name);
		setControlValue(qqButton, "qq");
		
		Button mobileButton = createOptionButton(composite, Messages.base_mobile,null);
		setControlName(mobileButton, name);
		// This button's token is msn, and that string is what the joined list holds for it.
		setControlValue(mobileButton, "msn");
		
		Button phoneButton = createOptionButton(composite, Messages.base_phone,null);
		setControlName(phoneButton, name);
		setControlValue(phoneButton, "phone");
		
		Button addressButton = createOptionButton(composite,Messages.base_address,null);
		setControlName(addressButton, name);
		setControlValue(addressButton, "address");
	}
	
	/**
	 * Every call in this page passes a null intro, so the button is followed by createGridLabel
	 * with 20. With an intro, a gray label follows the button, and a spacer is added unless the
	 * title is the visitor-collection text.
	 */
	private Button createOptionButton(Composite parent, String title, String intro){
		Button button =  projectGuiUtil.createButton(parent, SWT.CHECK, title,null);
		if(KSUtil.isNotEmpty(intro)){
			projectGuiUtil.createLabel(parent, SWT.NONE,intro).setForeground(swtResources.getColor(R.color_gray72));
			if(!Messages.chat_visitorscollect.equals(title)){
				frameUtil.addSpacer(parent, 1,10);
			}
		}else frameUtil.createGridLabel(parent,20);
		return button;
	}
	
	@Override
	public void initData() {
		// The form is read from ctrl once here; later loadData calls reuse it.
		this.cfgForm = ctrl.getCompCfgForm();
		this.loadData();
	}
	
	@Override
	public void loadData() {
		// Without a form nothing is shown, and setUpdating is not called.
		if(cfgForm == null) return ;
		// Filling runs between setUpdating(false) and setUpdating(true); an exception in between
		// would leave the flag false.
		this.setUpdating(false);
			Map<String, Object> data = KSUtil.setBean2Map(cfgForm);
			
			//以列表形式回填多选字段
			String cwAdvVicDis = cfgForm.getCwAdvVicDis();
			String cwAdvVicReq = cfgForm.getCwAdvVicReq();
			
			// Each stored value is one string. string2ListString turns it into a list for the
			// contact check-box group of the same name, and saveOrUpate joins it back.
			data.put("cwAdvVicDis", KSUtil.string2ListString(KSUtil.getString(cwAdvVicDis)));
			data.put("cwAdvVicReq", KSUtil.string2ListString(KSUtil.getString(cwAdvVicReq)));
			
			frameUtil.setControlValues(panel, data);
		this.setUpdating(true);
	}
	
	@Override
	protected void onButtonClick(String action) {
		if(Messages.base_default.equals(action)){
			// The default form arrives in onResult. Only the eight advanced fields are copied into
			// the held form, so its other properties keep their current values.
			ctrl.getDefaultCompCfgForm(new KsCommCommandImpl(this.getParentShell()){
				@Override
				public void onResult(Object data) {
					CwCompCfgForm cfgForm = (CwCompCfgForm) data;
					ChatHigherFunction.this.cfgForm.setCwAdvVicDis(cfgForm.getCwAdvVicDis());
					ChatHigherFunction.this.cfgForm.setCwAdvVicReq(cfgForm.getCwAdvVicReq());
					ChatHigherFunction.this.cfgForm.setCwAdvSound(cfgForm.getCwAdvSound());
					ChatHigherFunction.this.cfgForm.setCwAdvSvExitEnable(cfgForm.getCwAdvSvExitEnable());
					ChatHigherFunction.this.cfgForm.setCwAdvSvAutoEnable(cfgForm.getCwAdvSvAutoEnable());
					ChatHigherFunction.this.cfgForm.setCwAdvSvAutoCount(cfgForm.getCwAdvSvAutoCount());
					ChatHigherFunction.this.cfgForm.setCwAdvVicEnable(cfgForm.getCwAdvVicEnable());
					ChatHigherFunction.this.cfgForm.setCwAdvAuthCode(cfgForm.getCwAdvAuthCode());
					// Reloading comes before markChanged, so the controls show the defaults and
					// the page still counts as edited.
					ChatHigherFunction.this.loadData();
					markChanged();
				}
			});
		}
	}
	
	@Override
	public boolean saveOrUpate() {
		Map<String, Object> data = new HashMap<String, Object>();
		// Each named control under panel adds an entry to the map.
		frameUtil.collectFormData(panel, data);
		
		Object cwAdvVicDis = data.get("cwAdvVicDis");
		Object cwAdvVicReq = data.get("cwAdvVicReq");
		
		// Only list values are joined back into strings; any other value stays in the map as it
		// is.
		if(cwAdvVicDis instanceof List) data.put("cwAdvVicDis", KSUtil.list2String((List) cwAdvVicDis));
		if(cwAdvVicReq instanceof List) data.put("cwAdvVicReq", KSUtil.list2String((List) cwAdvVicReq));
		
		SWTUtil.map2Bean(data, cfgForm);
		// Returns false on every path after the copy.
		return false;
	}
}
