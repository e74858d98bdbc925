/*
 * Edits one bottom-ad record in a two-column popup, with the form fields on the left and a tips
 * panel on the right. fillContent() builds the widgets and tags each input with a "name" that
 * matches a key of the bean map, then refreshView() loads the form through initData(). initData()
 * turns the bean into a map, fills in placeholder defaults and writes the map into the named
 * widgets. saveOrUpate() goes the other way: it reads the widgets into a map, clears placeholder
 * values, parses the times and checks their order, then copies the map into the form.
 * formComposite, defaultAreaText and form are set once and shared by these loading and saving
 * steps.
 */
package cn.jalsavel.cs.setup.generatecode.window;

import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetListForm;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Popup for editing one bottom ad. setForm() must be called before the content is filled, since
 * initData() reads the form. The result goes back through parentSetup.updateForm().
 */
public class PCAdvBotomEdite extends GenerateCodePopup implements SetData{

	/**
	 * Receives the edited form in saveOrUpate(), and only after the form data has been collected,
	 * checked and copied without error.
	 */
	private PCWindowSetup2015 parentSetup;
	/**
	 * Set in createAdvertDataSection() and null until then. fillDefaults(), normalizeFormData()
	 * and the validator all compare against it, so the content must be built before any data is
	 * loaded.
	 */
	private String defaultAreaText;
	/**
	 * Root that fillControls() and collectFormData() walk. Widgets are matched to map entries
	 * through their "name" data.
	 */
	private Composite formComposite;
	private Text areaText;
	/**
	 * Kept only so that normalizeFormData() can move focus here when the start time is after the
	 * end time.
	 */
	private CDateTime startTimeField;
	/**
	 * Set by setForm(). initData() reads it, and saveOrUpate() writes the collected values back
	 * into this same object.
	 */
	private Gc2ChatWinAdSetListForm form;

	public PCAdvBotomEdite(Shell shell,PCWindowSetup2015 parentSetup) {
		super(shell);
		this.parentSetup = parentSetup;
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		
		shell.setText(Messages.code_addbottomadvadvert);
		shell.setSize(735, 520);
	}

	@Override
	public void fillContent(Composite comp) {
		
		setCompactTitle(Messages.code_addbottomadvadvert);
		
		formComposite = new Composite(comp, SWT.NONE);
		formComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the form area, a one-pixel divider label and the fixed-width tips panel.
		formComposite.setLayout(frameUtil.createGridLayout(3));
		{
			Composite leftArea = new Composite(formComposite, SWT.NONE);
			leftArea.setLayoutData(new GridData(GridData.FILL_BOTH));
			leftArea.setBackground(swtResources.getColor(R.color_white));
			//表单区
			leftArea.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout leftLayout = frameUtil.createGridLayout(1);
			leftLayout.marginLeft = 25;
			leftLayout.marginTop = 10;
			leftArea.setLayout(leftLayout);
			
			createAdvertDataSection(leftArea);
		}
		{
			//中间区
			GridData centerAreData = new GridData(GridData.FILL_VERTICAL);
			// A width of 1 with vertical fill turns the empty label into a thin vertical separator
			// line.
			centerAreData.widthHint = 1;
			Label centerLabel = projectGuiUtil.createLabel(formComposite);
			centerLabel.setLayoutData(centerAreData);
		}
		{
			Composite rightArea =  new Composite(formComposite,SWT.NONE);
			GridData rightData = new GridData(GridData.FILL_VERTICAL);
			rightData.widthHint = 240;
			rightArea.setLayoutData(rightData);
			GridLayout rightAreaLayout = frameUtil.createGridLayout(1);
			rightAreaLayout.marginBottom = 15;
			rightArea.setLayout(rightAreaLayout);
			rightArea.setBackgroundImage(this.swtResources.getImage(R.industrial_rightback));
			rightArea.setBackgroundMode(SWT.INHERIT_FORCE);
			createTipsSection(rightArea);
		}
		
		// Runs last, because loading needs the named input widgets and defaultAreaText, which are
		// created above.
		refreshView();
	}
	
	/**
	 * 创建广告数据界面
	 */
	private void createAdvertDataSection(Composite leftArea) {
		
		createSectionHeader(leftArea, Messages.code_advadvertdata);
		Composite cfgForm = new Composite(leftArea, SWT.NONE);
		cfgForm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout cfgFormLayout = new GridLayout(2,false);
		cfgFormLayout.marginLeft = 25;
		cfgFormLayout.marginTop = 3;
		cfgForm.setLayout(cfgFormLayout);
		//验证器
		KSValidateText validator = new KSValidateText(true){
			
			private String errorMessage;

			@Override
			public String getErrorMessage() {
				return errorMessage;
			}

			@Override
			public boolean validate(Control txt) {

				// trimToNull turns empty or whitespace-only input into null, so the checks below
				// treat blank input as missing.
				String val = StringUtils.trimToNull(((Text)txt).getText().trim());
				String name = (String) txt.getData("name");
				if("area".equals(name)) {		    
					if(val == null || val.equals(defaultAreaText)) {
						errorMessage= KSUtil.getPromptingString(Messages.base_noempty2, Messages.code_advertarea);
						return false;
					}
				} else if("link".equals(name)) {
					if(val != null && !val.equals("http://") && !KSValidateUtil.isUrl(val)) {
						errorMessage= KSValidateDialog.invalidUrlMessage(Messages.code_advertlink);
						return false;
					}
				} else if("title".equals(name)) {
					// The title is the only field here that is required to be non-blank.
					if(val == null) {
						errorMessage= KSUtil.getPromptingString(Messages.base_noempty2, Messages.code_adverttitle);
						return false;
					}
				}
				return true;
			}
		};
		//广告标题
		projectGuiUtil.createRightLabel(cfgForm, Messages.code_adverttitle + "：");
		// The same GridData instance sizes both the title and the link fields, so both are 320
		// wide.
		GridData textData = new GridData();
		textData.widthHint = 320;
		Text titleText = projectGuiUtil.createText(cfgForm, SWT.BORDER, 100, null);
		titleText.setLayoutData(textData);
		titleText.setData("name", "title");
		titleText.setData("validate",validator);
		titleText.setBackground(swtResources.getColor(R.color_white));
		//广告链接
		projectGuiUtil.createRightLabel(cfgForm, Messages.code_advertlink + "：");
		Text linkText = projectGuiUtil.createText(cfgForm, SWT.BORDER, 100, null);
		linkText.setLayoutData(textData);
		linkText.setData("name", "link");
		linkText.setData("validate",validator);
		linkText.setBackground(swtResources.getColor(R.color_white));
		//开始时间
		projectGuiUtil.createRightLabel(cfgForm, Messages.base_begintime + "：");
		startTimeField = projectGuiUtil.createTime(cfgForm, "");
		// The "name" values match the keys that fillDefaults() and normalizeFormData() read, which
		// is how the date pickers exchange values with the map.
		startTimeField.setData("name", "starttime");
		//结束时间
		projectGuiUtil.createRightLabel(cfgForm, Messages.base_endtime + "：");
		CDateTime endTimeField = projectGuiUtil.createTime(cfgForm, "");
		endTimeField.setData("name", "endtime");
		//间距
		frameUtil.createHeightLabel(leftArea, 15);
		//生效区域
		createSectionHeader(leftArea, Messages.code_advertarea);
		Composite areaArea = new Composite(leftArea, SWT.NONE);
		areaArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout areaAreaLayout = new GridLayout(1,false);
		areaAreaLayout.marginLeft = 25;
		areaAreaLayout.marginTop = 3;
		areaAreaLayout.marginRight = 45;
		areaArea.setLayout(areaAreaLayout);
		GridData areaData = new GridData(GridData.FILL_HORIZONTAL);
		areaData.heightHint = 160;
		// The area field wraps and scrolls vertically. It starts in grey with the placeholder
		// text, and fillDefaults() switches it to black when real content is loaded.
		areaText = projectGuiUtil.createText(areaArea, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL, 200, null);
		areaText.setLayoutData(areaData);
		areaText.setData("name", "area");
		areaText.setForeground(swtResources.getColor(R.color_gray72));
		areaText.setBackground(swtResources.getColor(R.color_white));
		areaText.setText(Messages.code_bottomad_areatextdef);
		// The placeholder is read back from the widget and trimmed, so fillDefaults() and
		// normalizeFormData() compare against the exact same string as the validator.
		defaultAreaText = areaText.getText().trim();
		//焦点动作
		areaText.addFocusListener(SWTUtil.getTipFocusListener(defaultAreaText));
	}
	
	/**
	 * 创建Tips说明界面
	 */
	private void createTipsSection(Composite rightArea) {
		
		Composite tipsArea = new Composite(rightArea, SWT.NONE);
		GridData tipsAreaData = new GridData(GridData.FILL_HORIZONTAL);
		tipsArea.setLayoutData(tipsAreaData);
		tipsArea.setBackgroundMode(SWT.INHERIT_FORCE);
		tipsArea.setLayoutData(tipsAreaData);
		GridLayout tipsAreaLayout = frameUtil.createGridLayout(1);
		tipsAreaLayout.marginTop = 15;
		tipsArea.setLayout(tipsAreaLayout);
		
		{
			Composite titleArea = new Composite(tipsArea, SWT.NONE);
			GridData imageAreaData = new GridData();
			Image image = swtResources.getImage(R.industrial_hishu);
			// The title area is sized to the background image so that the image and the clipping
			// region line up.
			imageAreaData.widthHint  = image.getBounds().width; 
			imageAreaData.heightHint = image.getBounds().height; 
			titleArea.setLayoutData(imageAreaData);
			
			// Clips the title area to the shape of the image. The Region is disposed together with
			// the title area.
			final Region region = KSUtil.getRegion(image);
			titleArea.setRegion(region);
			titleArea.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					region.dispose();
				}
			});
			
			titleArea.setBackgroundImage(image);
			titleArea.setBackgroundMode(SWT.INHERIT_FORCE);
			GridLayout titleAreaLayout = frameUtil.createGridLayout(1);
			titleAreaLayout.marginLeft = 10;
			
			titleArea.setLayout(titleAreaLayout);
			
			//标题
			CLabel titleLabel = projectGuiUtil.createCLabel(titleArea, SWT.NONE, Messages.code_rebecochishu);
			titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
			titleLabel.setForeground(swtResources.getColor(R.color_white));
			// Centers the white bold title vertically on the image.
			titleLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER,GridData.CENTER,false,true));
		}
		
		{
			Composite tcontArea = new Composite(rightArea, SWT.NONE);
			tcontArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout tcontLayout = new GridLayout(1,false);
			tcontLayout.marginTop = 10;
			tcontLayout.marginLeft = 8;
			tcontLayout.marginRight = 20;
			tcontLayout.marginBottom = 5;
			tcontArea.setLayout(tcontLayout);
			tcontArea.setBackgroundMode(SWT.INHERIT_FORCE);
			
			// The two tips are separated by a 5-pixel spacer, a split-line image and a 10-pixel
			// gap.
			createTipItem(tcontArea, Messages.code_bottomad_tip1, Messages.code_bottomad_tip1detail);
			
			projectGuiUtil.createLabel(tcontArea, 5);
			Label lLabel = projectGuiUtil.createLabel(tcontArea);
			lLabel.setImage(swtResources.getImage(R.industrial_splitline));
			lLabel.setLayoutData(new GridData(GridData.CENTER,SWT.TOP,true,false));
			
			frameUtil.createHeightLabel(tcontArea, 10);
			createTipItem(tcontArea, Messages.code_bottomad_tip2, Messages.code_bottomad_tip2detail);
			
		}
		
	}
	
	/**
	 * 创建Tip项
	 * @param tcontArea
	 * @param title 标题
	 * @param detail 说明
	 */
	private void createTipItem(Composite tcontArea, String title, String detail) {
		
		CLabel titleLabel = projectGuiUtil.createCLabel(tcontArea, SWT.NONE, title);
		titleLabel.setImage(swtResources.getImage(R.industrial_place));
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		titleLabel.setForeground(swtResources.getColor(R.color_blue0));
		
		//说明
		projectGuiUtil.createStyledText(tcontArea, detail, 23, 1);
		
	}

	/**
	 * Simply reloads the widgets from form. Any edits not yet saved are replaced.
	 */
	public void refreshView() {
		
		initData();
	}
	
	/**
	 * 填写默认数据
	 */
	private void fillDefaults(Map<String, Object> data) {
		
		// An empty area shows the placeholder in grey. Real content is shown in black.
		String area = (String) data.get("area");
		if(StringUtils.isEmpty(area)) {
			data.put("area", defaultAreaText);
			this.areaText.setForeground(swtResources.getColor(R.color_gray72));
		} else {
			this.areaText.setForeground(swtResources.getColor(R.color_black));
		}
		String link = (String) data.get("link");
		if(StringUtils.isEmpty(link)) {
			data.put("link", "http://");
		}
		// Missing dates default to now and to one year later. For example, a start of 10:00 today
		// gets an end of 10:00 on the same day next year.
		if(data.get("starttime") == null) {
			data.put("starttime", new Date());
		}
		if(data.get("endtime") == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, 1);
			data.put("endtime", cal.getTime());
		}
	}
	
	/**
	 * 对表单数据进行校正，并校验时间
	 */
	private void normalizeFormData(Map<String, Object> data) {
		
		// The area text is trimmed. If it equals the placeholder, it is stored as null. Otherwise
		// full-width commas become ASCII commas, so "a，b" is stored as "a,b".
		String area = StringUtils.trimToNull((String)data.get("area"));
		if(area != null) {
			if(area.equals(defaultAreaText)) {
				data.put("area", null);
			} else {
				data.put("area", area.replace("，", ","));
			}
		}
		String link = StringUtils.trimToNull((String)data.get("link"));
		if(link != null && link.equals("http://")) {
			data.put("link", null);
		}
		//校验时间
		Date starttime = null;
		Date endtime = null;
		String datetimeFormat = Messages.ok_datetime;
		// Times arrive as strings and are parsed with the Messages.ok_datetime pattern. A blank
		// value is left as it was.
		String startTimeStr = StringUtils.trimToNull((String) data.get("starttime"));
		if(startTimeStr != null) {
			data.put("starttime", starttime = KSUtil.stringDateAndTimeToDate(startTimeStr,datetimeFormat));
		}
		String endTimeStr = StringUtils.trimToNull((String) data.get("endtime"));
		if(endTimeStr != null) {
			data.put("endtime", endtime = KSUtil.stringDateAndTimeToDate(endTimeStr,datetimeFormat));
		}
		// A start after the end shows a prompt, puts focus on the start field and throws.
		// saveOrUpate() catches this and returns false, so the dialog stays open.
		if(starttime != null && endtime != null && starttime.after(endtime)) {
			KSValidateDialog.showPrompt(getShell(), KSValidateDialog.notAfterMessage(Messages.base_begintime, Messages.base_endtime));
			if(startTimeField != null) {
				startTimeField.setFocus();
			}
			// The exception carries no message, since the prompt has already been shown. It only
			// interrupts the save.
			throw new KsValidateException();
		}
	}

	@Override
	public void initData() {
		
		try {
			if(form == null) {
				close();
			}
			// The bean is turned into a map keyed by field name. Defaults are added before the
			// widgets are filled, so empty fields show the placeholder values.
			Map<String, Object> dataMap = KSUtil.setBean2Map(form);
			fillDefaults(dataMap);
			// Writes each map value into the descendant widget of formComposite whose "name"
			// matches the key.
			frameUtil.fillControls(formComposite, dataMap);
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			// Any failure while loading is logged, and the popup is closed.
			close();
		}
	}

	@Override
	public boolean saveOrUpate() {
		
		try {
			// Moves focus off the input fields before their values are collected, so their
			// focus-lost handlers run first.
			okButton.setFocus();
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				//收集表单数据
				frameUtil.collectFormData(formComposite, map);
				//对表单数据进行检查和整理
				normalizeFormData(map);
				//将map的属性填写到表单对象中
				SWTUtil.map2Bean(map, form);
				//更新至父窗口
				parentSetup.updateForm(form);
			} catch (Exception e) {
				// Any collection, validation or update failure keeps the popup open by returning
				// false.
				PrintInfoUtil.print(e);
				return false;
			}
			// Reached only after parentSetup.updateForm() has returned without error.
			close();
		} catch (Exception e) {
			// Failures outside the form handling are shown to the user, and true is still
			// returned.
			KSPromptDialog.showExceptionDefault(getFrameShell(), e);
		}
		return true;
	}

	@Override
	public void reset() {
		// Resetting reloads the form, so any widget edits not yet saved are discarded. The form is
		// written only by a successful saveOrUpate().
		initData();
	}

	/**
	 * @param form the form to set
	 */
	public PCAdvBotomEdite setForm(Gc2ChatWinAdSetListForm form) {
		// Returns this so that the call can be chained after the constructor, before the popup
		// content is built.
		this.form = form;
		return this;
	}

	@Override
	public String getValidationError() {
		
		// No extra error is reported here. Checks are done by the field validator and by
		// normalizeFormData() during saving.
		return null;
	}
}
