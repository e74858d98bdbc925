/*
 * Edits one bottom-of-chat advert entry in a popup: a title, a link, start and end times, and a
 * free-text placement area. fillContent builds three columns (the fields, a 1-pixel divider and a
 * tip panel), then loads data. Loading turns the bean passed to setForm into a map, fills in
 * defaults and pushes the values into the controls under rootComposite; the map keys match the
 * "name" data tagged on each control. Saving reverses this: it collects the controls into a map,
 * turns placeholders back into null, parses the date strings, copies the result into the same bean
 * and passes it to bottomSet.addEntry. setForm must be called before the content is filled,
 * because initData reads the form field.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.cs.setup.SetData;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GenerateCodeBottomEdit extends GenerateCodePopup implements SetData{

	/**
	 * Receives the edited bean on save through addEntry.
	 */
	private GenerateCodeBottomSet bottomSet;
	/**
	 * The trimmed placeholder text of areaText; validation and saving treat a value equal to it as
	 * empty.
	 */
	private String defaultArea;
	/**
	 * The root that fillControls and collectFormData walk, so every data-bearing control must sit
	 * beneath it.
	 */
	private Composite rootComposite;
	private Text areaText;
	/**
	 * Kept so a start-after-end error can move focus back to this field.
	 */
	private CDateTime startTime;
	/**
	 * The bean being edited; it is read on load and reset and overwritten on save.
	 */
	private Gc2ChatWinAdSetListForm form;

	public GenerateCodeBottomEdit(Shell parentShell,GenerateCodeBottomSet bottomSet) {
		super(parentShell);
		this.bottomSet = bottomSet;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_addbottomadvadvert);
		shell.setSize(735, 520);
	}

	@Override
	public void fillContent(Composite parent) {
		
		setCompactTitle(Messages.code_addbottomadvadvert);
		
		Composite composite = new Composite(parent,SWT.NONE);
		rootComposite = composite;
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: field panel, divider label and tip panel.
		composite.setLayout(frameUtil.createGridLayout(3));
		
		Composite leftComposite = new Composite(composite,SWT.NONE);
		leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftComposite.setBackground(swtResources.getColor(R.color_blueef));
		leftComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 10;
		leftComposite.setLayout(gridLayout);
		createAdvertFields(leftComposite);
		
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		// A 1-pixel-wide label stretched vertically acts as the divider between the two panels.
		gridData.widthHint = 1;
		Label label = projectGuiUtil.createLabel(composite);
		label.setLayoutData(gridData);
		
		Composite rightComposite = new Composite(composite,SWT.NONE);
		gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 240;
		rightComposite.setLayoutData(gridData);
		gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginBottom = 15;
		rightComposite.setLayout(gridLayout);
		rightComposite.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
		rightComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		//右侧提示
		createTipPanel(rightComposite);
		
		
		// Runs last because fillDefaults touches areaText and fillControls needs every control to
		// exist already.
		loadData();
	}

	/**
	 * 填写广告相关信息
	 */
	private void createAdvertFields(Composite composite) {
		
		//广告数据
		createSectionHeader(composite, Messages.code_advadvertdata);
		
			Composite fieldComposite = new Composite(composite,SWT.NONE);
			fieldComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout gridLayout = new GridLayout(2,false);
			gridLayout.marginLeft = 25;
			gridLayout.marginTop = 3;
			fieldComposite.setLayout(gridLayout);
				
				// One validator shared by the title and link fields, chosen per control by its
				// "name" data; the message field holds the text of the latest failure for
				// getErrorMessage.
				KSValidateText validateText = new KSValidateText(true){
					private String message;
					
					@Override
					public String getErrorMessage() {
						return message;
					}
					
					@Override
					public boolean validate(Control control) {
						// trimToNull turns a blank entry into null, so the null checks below also
						// catch whitespace-only input.
						String value = StringUtils.trimToNull(((Text)control).getText().trim());
						String name = (String)control.getData("name");
						if("area".equals(name)){
							// The untouched placeholder counts as empty, so an unedited area fails
							// just as a blank one does.
							if(value == null || value.equals(defaultArea)){
								message = KSUtil.getPromptingString(Messages.base_noempty2,Messages.code_advertarea);
								return false;
							}
						}else if("link".equals(name)){
							if(value == null || value.equals("http://") || !KSValidateUtil.isUrl(value)){
								message = KSValidateDialog.invalidUrlMessage(Messages.code_advertlink);
								return false;
							}
						}else if("title".equals(name)){
							if(value == null){
								message = KSUtil.getPromptingString(Messages.base_noempty2,Messages.code_adverttitle);
								return false;
							}
						}
						// Names not listed above are always accepted.
						return true;
					}
				};
				
				projectGuiUtil.createRightLabel(fieldComposite, Messages.code_adverttitle+"：");
				GridData gridData = new GridData();
				gridData.widthHint = 320;
				Text text = projectGuiUtil.createText(fieldComposite, SWT.BORDER, 100, null);
				text.setLayoutData(gridData);
				text.setData("name","title");
				text.setData("validate",validateText);
				text.setBackground(swtResources.getColor(R.color_white));
				
				projectGuiUtil.createRightLabel(fieldComposite, Messages.code_advertlink+"：");
				text = projectGuiUtil.createText(fieldComposite, SWT.BORDER, 100, null);
				gridData = new GridData();
				gridData.widthHint = 320;
				text.setLayoutData(gridData);
				text.setData("name","link");
				text.setData("validate",validateText);
				text.setBackground(swtResources.getColor(R.color_white));
				
				projectGuiUtil.createRightLabel(fieldComposite, Messages.base_begintime+"：");
				// Stored in a field, unlike endTime, so normalizeFormMap can focus it on a range
				// error.
				startTime = projectGuiUtil.createTime(fieldComposite, "");
				startTime.setData("name","starttime");
				
				projectGuiUtil.createRightLabel(fieldComposite, Messages.base_endtime+"：");
				CDateTime endTime = projectGuiUtil.createTime(fieldComposite, "");
				endTime.setData("name","endtime");

		frameUtil.addSpacer(composite, 15);
		
		//广告版位
		createSectionHeader(composite, Messages.code_advertarea);
		
			Composite fieldComposite2 = new Composite(composite,SWT.NONE);
			fieldComposite2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			gridLayout = new GridLayout(1,false);
			gridLayout.marginLeft = 25;
			gridLayout.marginTop = 3;
			gridLayout.marginRight = 45;
			fieldComposite2.setLayout(gridLayout);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 160;
			areaText = projectGuiUtil.createText(fieldComposite2, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL, 200,null);
			areaText.setLayoutData(gridData);
			areaText.setData("name","area");
			areaText.setForeground(swtResources.getColor(R.color_gray72));
			areaText.setBackground(swtResources.getColor(R.color_white));
			areaText.setText(Messages.code_bottomad_areatextdef);
			// Captured after setText and trimmed, so later comparisons against trimmed user text
			// line up with the placeholder.
			defaultArea = areaText.getText().trim();
			// Registers a focus listener built from the placeholder text.
			areaText.addFocusListener(SWTUtil.getTipFocusListener(defaultArea));
			
		
	}
	
	/**
	 * 右侧提示信息
	 */
	private void createTipPanel(Composite rightComposite) {
		Composite composite = new Composite(rightComposite,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);;
		composite.setLayoutData(gridData);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 15;
		composite.setLayout(gridLayout);
			
			Composite titleComposite = new Composite(composite,SWT.NONE);
			gridData = new GridData();
			Image image = swtResources.getImage(R.industrial_hishu);
			gridData.widthHint = image.getBounds().width;
			gridData.heightHint = image.getBounds().height;
			titleComposite.setLayoutData(gridData);
			// Clips the title composite to the shape of its background image; the region is
			// disposed once it has been applied.
			Region region = KSUtil.getRegion(image);
			titleComposite.setRegion(region);
			region.dispose();
			titleComposite.setBackgroundImage(image);
			titleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
			gridLayout = frameUtil.createGridLayout(1);
			gridLayout.marginLeft = 10;
			titleComposite.setLayout(gridLayout);
			
			CLabel label = projectGuiUtil.createCLabel(titleComposite, SWT.NONE, Messages.code_rebecochishu);
			label.setFont(swtResources.getBoldFont(FontResources.f11));
			label.setForeground(swtResources.getColor(R.color_white));
			label.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));
			
			
			
			// Added to rightComposite rather than the title block, so the tips stack below the
			// header.
			Composite tipComposite = new Composite(rightComposite,SWT.NONE);
			tipComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			gridLayout = new GridLayout(1,false);
			gridLayout.marginTop = 10;
			gridLayout.marginLeft = 8;
			gridLayout.marginRight = 20;
			gridLayout.marginBottom = 5;
			tipComposite.setLayout(gridLayout);
			tipComposite.setBackgroundMode(SWT.INHERIT_FORCE);
				
				
				createTipItem(tipComposite, Messages.code_bottomad_tip1, Messages.code_bottomad_tip1detail);
				
				projectGuiUtil.createLabel(tipComposite,5);
				
				Label label2 = projectGuiUtil.createLabel(tipComposite);
				label2.setImage(swtResources.getImage(R.industrial_splitline));
				label2.setLayoutData(new GridData(GridData.CENTER,SWT.TOP,true,false));
				
				frameUtil.addSpacer(tipComposite, 10);
				
				createTipItem(tipComposite, Messages.code_bottomad_tip2, Messages.code_bottomad_tip2detail);
				
				
	}
		
	/**
	 * Adds one tip: a bold blue heading with a marker icon, followed by its detail text.
	 */
	private void createTipItem(Composite tipComposite,String tipTitle,String tipPrompt){
		CLabel noteLabel = projectGuiUtil.createCLabel(tipComposite, SWT.NONE, tipTitle);
		noteLabel.setImage(swtResources.getImage(R.industrial_place));
		noteLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		noteLabel.setForeground(swtResources.getColor(R.color_blue0));
		
		projectGuiUtil.createStyledText(tipComposite,tipPrompt,23,1);
	}
	
	
	/**
	 * Public entry point for loading; it simply runs initData.
	 */
	public void loadData() {
		initData();
	}
	
	//设置界面初始化的默认值
	private void fillDefaults(Map<String, Object> dataMap){
		//设置默认范围
		if(StringUtils.isEmpty((String)dataMap.get("area"))){
			dataMap.put("area", defaultArea);
			areaText.setForeground(swtResources.getColor(R.color_gray72));
		}else{
			areaText.setForeground(swtResources.getColor(R.color_black));
		}
		
		if(StringUtils.isEmpty((String)dataMap.get("link"))){
			// Pre-fills the scheme so the user only types the rest; validation and saving treat
			// this bare value as empty.
			dataMap.put("link", "http://");
		}
		
		//设置开始时间
		if(dataMap.get("starttime") == null){
			dataMap.put("starttime", new Date());
		}
		
		//结束时间默认延时一年
		if(dataMap.get("endtime") == null){
			// Example: with no end time stored and today as the start, the end defaults to the
			// same moment one year later.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, 1);
			dataMap.put("endtime", calendar.getTime());
		}
	}
	
	/**
	 * 表单保存时转换
	 */
	private void normalizeFormMap(Map<String, Object> dataMap){
		// An area equal to the placeholder is cleared to null; otherwise full-width commas become
		// ASCII ones, so "a，b" is saved as "a,b".
		String area = StringUtils.trimToNull((String)dataMap.get("area"));
		if(area != null){
			if(area.equals(defaultArea)){
				dataMap.put("area", null);
			}else{
				dataMap.put("area", area.replace("，", ","));
			}
		}
		
		String link = StringUtils.trimToNull((String)dataMap.get("link"));
		if(link != null && link.equals("http://")){
			dataMap.put("link", null);
		}
		
		// The collected times are strings in the Messages.ok_datetime format and are replaced in
		// the map by parsed Date objects.
		String starttime = StringUtils.trimToNull((String)dataMap.get("starttime"));
		String datetimeFormat = Messages.ok_datetime;
		Date beginDate = null;
		if(starttime != null){
			beginDate = KSUtil.stringDateAndTimeToDate(starttime, datetimeFormat);
			dataMap.put("starttime", beginDate);
		}
		
		Date endDate = null;
		String endtime = StringUtils.trimToNull((String)dataMap.get("endtime"));
		if(endtime != null){
			endDate = KSUtil.stringDateAndTimeToDate(endtime, datetimeFormat);
			dataMap.put("endtime", endDate);
		}
		
		// Equal times pass; only a start strictly after the end is rejected.
		if(beginDate != null && endDate != null && beginDate.after(endDate)){
			KSValidateDialog.showPrompt(this.getShell(), 
					KSValidateDialog.notAfterMessage(Messages.base_begintime,Messages.base_endtime));
			if(startTime != null){
				startTime.setFocus();
			}
			// Thrown after the prompt so saveOrUpate's inner catch returns false and the dialog
			// stays open for correction.
			throw new KsValidateException();
		}
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initData() {
		try {
			// Closes the dialog when no form was given.
			if(form == null){
				this.close();
			}
			// Any failure while mapping, defaulting or filling is printed and the dialog is
			// closed.
			Map dataMap = KSUtil.setBean2Map(form);
			//初始化表单的默认值
			fillDefaults(dataMap);
			//设置值到表单
			frameUtil.fillControls(rootComposite, dataMap);
			
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			this.close();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean saveOrUpate() {
		
		try{
			// Moves focus off the field being edited before its value is read.
			okButton.setFocus();
			@SuppressWarnings("rawtypes")
			Map dataMap = new HashMap();
			try{
				//获取表单数据
				frameUtil.collectFormData(rootComposite,dataMap);
				//对表单数据进行转换
				normalizeFormMap(dataMap);
				//设置到bean
				SWTUtil.map2Bean(dataMap,form);
				
				// Reached only after conversion succeeds; a parse or range failure skips it and
				// returns false.
				bottomSet.addEntry(form);
				
			} catch (Exception e) {
				PrintInfoUtil.print(e);
				return false;
			}
			// Closes only after a successful hand-off to bottomSet.
			this.close();
		}catch(Exception e){
			// Failures outside the inner block are shown in a dialog, and the method still returns
			// true.
			KSPromptDialog.showExceptionDefault(this.getFrameShell(), e);
		}
		
		return true;
	}

	@Override
	public void reset() {
		// Reloads the values from the form bean and discards any unsaved edits.
		initData();
	}

	/**
	 * Returns this so the bean can be set in a call chain before the dialog opens.
	 */
	public GenerateCodeBottomEdit setForm(Gc2ChatWinAdSetListForm form) {
		this.form = form;
		return this;
	}
	
	@Override
	public String getValidationError() {
		// No dialog-level error; checks are per field through the validator attached to the title
		// and link texts.
		return null;
	}

	
}
