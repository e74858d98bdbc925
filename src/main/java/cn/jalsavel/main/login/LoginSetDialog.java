/*
 * Builds a dialog where the user picks a network proxy type (none, HTTP, SOCKS5 or browser),
 * enters address, port, credentials and domain, tests the proxy, and saves the values. Every input
 * is tagged with a key under KS.NAME, and collectValues and fillValues walk the panel to copy
 * values between those controls and a map that uses the same keys. createInnerContent builds the
 * widgets, then registers the type listener, then runs initData, which loads stored values from
 * myDao and fires a selection so the enabled fields match the stored type. Saving writes each
 * collected key back through myDao, and both saving and closing call MainCtrl.applyProxySettings.
 */
package cn.jalsavel.main.login;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.constant.PcConstant.KS_NETSET;
import cn.jalsavel.constant.PcConstant.KS_NETSETTYPE;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LoginSetDialog extends KSFrameDialog{
	
	/**
	 * Root of every named control; collectValues, fillValues and updateFieldsEnabled all search it
	 * by the KS.NAME tag.
	 */
	private Composite panel;
	/**
	 * Kept as a field so the test handler can lock the type choice while a background test runs.
	 */
	private Combo typeCombo;
	
	protected LoginSetDialog(Shell parentShell) {
		super(parentShell);
	}


	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.base_setup);
		shell.setSize(420, 200);
	}


	@Override
	public void createInnerContent(final Composite parentComposite) {
		setCompactTitle(Messages.base_setup);
		KSUtil.removeProxy();

		panel = new Composite(parentComposite, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		panel.setBackground(swtResources.getColor(R.color_blueef));
		panel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Six columns give these rows: the title plus a line spanning 5; type, IP and port as
		// three label/field pairs; name and password pairs plus the domain pair; then the test
		// button spanning all 6 on its own row.
		GridLayout layout = new GridLayout(6, false);
		layout.marginTop = 3;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.verticalSpacing = 8;
		panel.setLayout(layout);
		
		
		projectGuiUtil.createLabel(panel, SWT.NONE, Messages.login_set);
		Label lineLabel = projectGuiUtil.createLabel(panel, SWT.NONE);
		lineLabel.setImage(swtResources.getImage(R.person_line));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 5;
		lineLabel.setLayoutData(gridData);
		
		
		
		// 代理类型下拉框，下拉项索引对应的类型值存放在 data 中
		createFieldLabel(panel, Messages.login_settype);
		typeCombo = projectGuiUtil.createCombo(panel, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 90;
		typeCombo.setLayoutData(gd);
		// The combo is stored under the TYPE key, so collectValue puts the selected item's data
		// value, not its label, into the map.
		typeCombo.setData(KS.NAME, KS_NETSET.TYPE.getName());
		typeCombo.add(Messages.login_settype_no);
		// Item 0 maps to an empty string, which updateFieldsEnabled treats as blank and uses to
		// disable every input.
		typeCombo.setData("0", "");
		typeCombo.add(Messages.login_settype_http);
		typeCombo.setData("1", KS_NETSETTYPE.HTTP.name());
		typeCombo.add(Messages.login_settype_socks5);
		typeCombo.setData("2", KS_NETSETTYPE.SOCKS5.name());
		typeCombo.add(Messages.login_settype_browser);
		typeCombo.setData("3", KS_NETSETTYPE.BROWSER.name());
		typeCombo.select(0);
		
		createFieldLabel(panel, Messages.login_set_ip);
		GridData gridIp =new GridData();
		gridIp.widthHint = 120;
		createTextField(panel, KS_NETSET.IP.getName(),gridIp);
		createFieldLabel(panel, Messages.login_set_port);
		GridData gridata =new GridData();
		gridata.widthHint = 35;
		createTextField(panel, KS_NETSET.PORT.getName(), gridata);
		
		createFieldLabel(panel, Messages.login_set_name);
		createTextField(panel, KS_NETSET.NAME.getName(), new GridData(GridData.FILL_HORIZONTAL));
		createFieldLabel(panel, Messages.login_set_pwd);
		createTextField(panel, KS_NETSET.PWD.getName(), new GridData(GridData.FILL_HORIZONTAL));

		
		createFieldLabel(panel, Messages.login_set_domain);
		GridData griddata2 =new GridData();
		griddata2.widthHint = 35;
		createTextField(panel, KS_NETSET.DOMAIN.getName(), griddata2);
		CLabel testBtn = createHoverLabel(panel, SWT.CENTER, true);
		GridData data = (GridData) testBtn.getLayoutData();
		data.horizontalAlignment = SWT.RIGHT;
		data.horizontalSpan = 6;
		testBtn.setLayoutData(data);
		testBtn.setText(Messages.login_settest);
		testBtn.setData(KS.NAME, "testBtn");
		// Applies the entered proxy first, then checks the connection in a background job, so the
		// UI stays responsive during the network call.
		testBtn.addMouseListener(new MouseClickListener(){
			
			@Override
			public void mouseClick(MouseEvent e) {
				try{
					boolean b = false;
					Map dataMap = new HashMap();
					collectValues(panel, dataMap);
					final String type = KSUtil.getString(dataMap.get(KS_NETSET.TYPE.getName()));
					String ip = KSUtil.getString(dataMap.get(KS_NETSET.IP.getName()));
					String port = KSUtil.getString(dataMap.get(KS_NETSET.PORT.getName()));
					String username = KSUtil.getString(dataMap.get(KS_NETSET.NAME.getName()));
					String password = KSUtil.getString(dataMap.get(KS_NETSET.PWD.getName()));
					String domain = KSUtil.getString(dataMap.get(KS_NETSET.DOMAIN.getName()));
					PrintInfoUtil.print("代理测试 type:"+type+"  ip:"+ip+"  port:"+port);
					// Only HTTP and SOCKS5 call setProxy. For a blank or BROWSER type, b stays
					// false and the failure prompt is shown. The domain is passed only for HTTP;
					// SOCKS always gets "".
					if(KS_NETSETTYPE.HTTP.name().equals(type)){
						b = KSUtil.setProxy(Proxy.Type.HTTP.name(), ip, KSUtil.getInt(port), username, password, domain);
					}else if(KS_NETSETTYPE.SOCKS5.name().equals(type)){
						b = KSUtil.setProxy(Proxy.Type.SOCKS.name(), ip, KSUtil.getInt(port), username, password, "");
					}
					if(!b){
						KSPromptDialog.showErrorShort(getShell(), Messages.proxy_fail);
						return;
					}
					// Passing BROWSER disables every field and the test button, so a second test
					// can't start while this one runs.
					typeCombo.setEnabled(false);
					updateFieldsEnabled(KS_NETSETTYPE.BROWSER.name());
					
					// The job runs off the UI thread; its result is reported only through the
					// prompt dialogs and the log.
					new Job("testBtn"){
						protected IStatus run(IProgressMonitor monitor) {
							try{
								boolean b = Httptools.testPorxyServer();
								PrintInfoUtil.print("代理测试结果 b:"+b);
								if(b){
									KSPromptDialog.showPromptDefault(getShell(), Messages.proxy_success);
								}else{
									KSPromptDialog.showErrorShort(getShell(), Messages.proxy_fail);
								}
							}catch(Throwable e){
								PrintInfoUtil.print("代理测试出错！", e);
							}finally {
								// Widgets may only be touched on the UI thread, so re-enabling is
								// posted there. The disposed check covers a dialog closed before
								// the job ends. The final type captured at click time restores the
								// field states that were active before the lock.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										if(typeCombo.isDisposed()) return;
										typeCombo.setEnabled(true);
										updateFieldsEnabled(type);
									}
								});
							}
							// Returns OK whether the test passed or failed, because failures are
							// already reported to the user or the log.
							return Status.OK_STATUS;
						}
					}.schedule();
				}catch(IllegalArgumentException e1){
					KSPromptDialog.showErrorShort(getShell(), Messages.proxy_fail);
				}catch(Exception e1){
					PrintInfoUtil.print("代理测试出错！", e1);
				}
				
			}
		});
		
		// Order matters: initData fires a selection event, so the listener must be registered
		// before it runs, or the field states would not follow the loaded type.
		createDefaultButtonBar(parentComposite);
		addTypeListener();
		initData();
	}

	/**
	 * The KS.NAME tag is what lets collectValue and fillValue find this field later.
	 */
	private Text createTextField(Composite parentComposite,String name, GridData gridData){
		Text text = projectGuiUtil.createText(parentComposite, SWT.BORDER);
		text.setLayoutData(gridData);
		text.setData(KS.NAME, name);
		text.setBackground(swtResources.getColor(R.color_white));
		return text;
	}
	
	private void createFieldLabel(Composite composite,String text){
		// Appends a full-width colon and right-aligns the label so it sits against its field.
		final Label textAlignLabel = projectGuiUtil.createLabel(composite, SWT.RIGHT, text+"：");
		GridData textAlignLabelData = new GridData();
		textAlignLabelData.horizontalAlignment = SWT.RIGHT;
		textAlignLabel.setLayoutData(textAlignLabelData);
	}

	/**
	 * Stores every collected key, replacing null with "" (for example, a combo with no selection
	 * yields getData("-1"), which is null). Then it applies the proxy settings and closes the
	 * window.
	 */
	@Override
	public boolean saveOrUpate() {
		Map<String,String> dataMap = new HashMap<String,String>();
		collectValues(panel, dataMap);
		for(String key : dataMap.keySet()){
			String value = dataMap.get(key);
			// The password value is masked in the log line; every other value is printed as
			// entered.
			PrintInfoUtil.print("----key:"+key+",value:"+(KS_NETSET.PWD.getName().equals(key) ? "******" : value));
			if(value==null){
				value="";
			}
			myDao.saveBaseConfigValue(key, value);
		}
		MainCtrl.getInstance().applyProxySettings();
		getFrameShell().close();
		return true;
	}
	
	@Override
	public boolean close() {
		// Runs on every close, including cancel, so settings are re-applied through MainCtrl even
		// after a test has called KSUtil.setProxy without saving.
		MainCtrl.getInstance().applyProxySettings();
		return super.close();
	}


	@Override
	public void initData() {
		// Loads one stored value for each KS_NETSET constant, keyed by the same names the controls
		// carry.
		Map dataMap = new HashMap();
		for(KS_NETSET KS_NETSET:PcConstant.KS_NETSET.values()){
			dataMap.put(KS_NETSET.getName(), myDao.getBaseConfigValue(KS_NETSET.getName()));
		}
		fillValues(panel, dataMap);
		Combo combo =  (Combo) projectGuiUtil.getControlByName(panel, KS_NETSET.TYPE.getName());
		// The synthetic Selection event runs the type listener, which sets the enabled state of
		// the fields for the loaded type.
		SWTUtil.doSwtEvent(combo,SWT.Selection);
	}

	public void addTypeListener(){
		// If no combo is tagged with the TYPE key, no listener is added and the field states never
		// follow the selection.
		Combo combo =  (Combo) projectGuiUtil.getControlByName(panel, KS_NETSET.TYPE.getName());
		if(combo != null){
			SelectionAdapter listener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Combo combo = (Combo) e.getSource();
					int index = combo.getSelectionIndex();
					// The selected index, turned into a string, is the key under which
					// createInnerContent stored the type value; for example, index 2 gives "2",
					// which maps to SOCKS5.
					String networkType = (String) combo.getData(index+"");
					updateFieldsEnabled(networkType);
				}
			};
			combo.addSelectionListener(listener);
		}
	}

	/**
	 * A blank type or BROWSER disables all inputs and the test button. HTTP enables everything.
	 * SOCKS5 enables everything except the domain. Any other string leaves the current states
	 * unchanged. The casts expect each tagged name to belong to a control of that type.
	 */
	private void updateFieldsEnabled(String networkType) {
		if (panel == null || panel.isDisposed())
			return;
		Text ipText = (Text) projectGuiUtil.getControlByName(panel, KS_NETSET.IP.getName());
		Text portText = (Text) projectGuiUtil.getControlByName(panel, KS_NETSET.PORT.getName());
		Text nameText = (Text) projectGuiUtil.getControlByName(panel, KS_NETSET.NAME.getName());
		Text pwdText = (Text) projectGuiUtil.getControlByName(panel, KS_NETSET.PWD.getName());
		Text domainText = (Text) projectGuiUtil.getControlByName(panel, KS_NETSET.DOMAIN.getName());
		CLabel testBtn = (CLabel) projectGuiUtil.getControlByName(panel, "testBtn");
		if(StringUtils.isBlank(networkType) || KS_NETSETTYPE.BROWSER.name().equals(networkType)){
			ipText.setEnabled(false);
			portText.setEnabled(false);
			nameText.setEnabled(false);
			pwdText.setEnabled(false);
			domainText.setEnabled(false);
			testBtn.setEnabled(false);
			testBtn.setBackgroundImage(swtResources.getImage(R.leave_warnigDisabled));
			testBtn.setForeground(swtResources.getColor(R.color_gray72));
		}else if(KS_NETSETTYPE.HTTP.name().equals(networkType)){
			ipText.setEnabled(true);
			portText.setEnabled(true);
			nameText.setEnabled(true);
			pwdText.setEnabled(true);
			domainText.setEnabled(true);
			testBtn.setEnabled(true);
			testBtn.setBackgroundImage(swtResources.getImage(R.leave_warnigShow));
			testBtn.setForeground(swtResources.getColor(R.color_black));
		}else if(KS_NETSETTYPE.SOCKS5.name().equals(networkType)){
			ipText.setEnabled(true);
			portText.setEnabled(true);
			nameText.setEnabled(true);
			pwdText.setEnabled(true);
			domainText.setEnabled(false);
			testBtn.setEnabled(true);
			testBtn.setBackgroundImage(swtResources.getImage(R.leave_warnigShow));
			testBtn.setForeground(swtResources.getColor(R.color_black));
		}
	}


	protected void collectValues(Composite composite,Map dataMap){
		Control[] controls = composite.getChildren();
		for(Control control :controls){
			// CLabel and Combo are Composite subclasses in SWT, so they are named explicitly to be
			// read as single values instead of being searched for children. Any other composite is
			// walked recursively.
			if( control instanceof  CLabel ||!(control instanceof Composite) || (control instanceof Combo) ){
				collectValue(control, dataMap);
			}else if( control instanceof Composite){
				collectValues((Composite) control,dataMap);
			}
		}
	}
	
	/**
	 * Uses the same rule as collectValues for deciding whether a control is a leaf or a container.
	 */
	protected void fillValues(Composite composite,Map dataMap){//设置值
		Control[] controls = composite.getChildren();
		for(Control control :controls){
			if(control instanceof  CLabel || !(control instanceof Composite) || (control instanceof Combo)){
				fillValue(control, dataMap);
			}else if( control instanceof Composite){
				fillValues((Composite) control,dataMap);
			}
		}
	}


	@SuppressWarnings("unchecked")
	private Control fillValue(Control control, Map dataMap) {
		if(control == null){
			return null;
		}
		// Reads the tag under the literal key "name", whereas collectValue reads it under KS.NAME.
		Object name =control.getData("name");
		PrintInfoUtil.print("----setValue -"+name+" :  " + control.getClass());
		if(name != null){
			Object value = dataMap.get(name);
			if(control instanceof Combo){//下拉框处理:选中value相等的下拉项
				Combo comboControl = (Combo) control;
				for(int index= 0;index<comboControl.getItemCount();index++){
					Object str = comboControl.getData(index+"");
					PrintInfoUtil.print("------str-: "+comboControl.getData("name")+": "+ str +" value: "+value);
					// Selects the first item whose data equals the stored value. For example, a
					// stored "HTTP" matches item 1, and a stored "" matches item 0. If nothing
					// matches, the earlier selection stays.
					if(str == null && KSUtil.isEmpty(value.toString())||str !=null && str.equals(value)){
						comboControl.select(index);
						return control;
					}
				}
			}else{
				if(control instanceof Text){
					((Text) control).setText(KSUtil.getString(value));
				}else if(control instanceof Button){
					((Button) control).setSelection(KSUtil.isTrue(value.toString()));
				}
			}
		}
		return control;
	}

	
	@SuppressWarnings("unchecked")
	protected void collectValue(Control control,Map dataMap){
		// Controls without a tag are skipped. The test button has a tag, so it also ends up in the
		// map under "testBtn", holding whatever KS.VALUE data it carries.
		Object name = control.getData(KS.NAME);
		
		PrintInfoUtil.print("----get -name: "  + name );
		
		if(name == null){
			return;
		}
		if(control instanceof CLabel){
			CLabel label = (CLabel) control;
			if(name != null){
				dataMap.put(name, label.getData(KS.VALUE));
			}
		}else if(control instanceof Text){
			// Text values are trimmed, so an IP entered with surrounding spaces is saved and
			// tested without them.
			dataMap.put(name, ((Text) control).getText().trim());
		}else if(control instanceof Combo){//下拉框处理
			Combo comboControl = (Combo) control;
			int index = comboControl.getSelectionIndex();
			// A combo with no selection gives index -1, and getData("-1") puts null into the map.
			dataMap.put(name, (String) comboControl.getData(index+""));
		}
		
	}
	

	/**
	 * Builds an image-shaped clickable label. Its size comes from the normal-state image, and its
	 * clip region is derived from that image. Mouse-down, enter and exit each swap the background
	 * image to show the pressed, hover and normal states.
	 */
	private CLabel createHoverLabel(Composite parent,int style,boolean isShowImage) {
		CLabel label = projectGuiUtil.createCLabel(parent, style | SWT.CENTER);
		
		Image image = swtResources.getImage(R.leave_warnigShow);
		// The label's layout size is fixed to the image's pixel size, so the image fills the label
		// exactly.
		GridData gd = new GridData(image.getBounds().width,image.getBounds().height);
		label.setLayoutData(gd);
		
		label.setBackgroundImage(image);
		Region reg = KSUtil.getRegion(image);
		label.setRegion(reg);
		reg.dispose();
		
		MouseClickListener mouseListener = new MouseClickListener(){

			public void mouseClick(MouseEvent e) {
				// Returns for any button other than the first; for the first button it also does
				// nothing, because click actions are added by callers, such as the test button's
				// own listener.
				if (e.button != 1) return;
			}

			public void mouseDown(MouseEvent e) {
				((CLabel)e.getSource()).setBackgroundImage(swtResources.getImage(R.leave_warnigDown));
			}
		};

		MouseTrackAdapter mouseTrackListener = new MouseTrackAdapter(){
			// Leaving the label restores the normal image, which also undoes the pressed image set
			// by mouseDown.
			public void mouseExit(MouseEvent e) {
				((CLabel)e.getSource()).setBackgroundImage(swtResources.getImage(R.leave_warnigShow));
			}
			
			public void mouseEnter(MouseEvent e) {
				((CLabel)e.getSource()).setBackgroundImage(swtResources.getImage(R.leave_warnigEnter));
			}
		};
		label.addMouseListener(mouseListener);
		label.addMouseTrackListener(mouseTrackListener);
		
		return label;
	}


	
}
