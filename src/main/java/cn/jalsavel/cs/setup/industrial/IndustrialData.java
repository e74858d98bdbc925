/*
 * Builds the company-profile settings page. It has a four-column form of contact, address,
 * industry and location fields, a left panel of map tips with a preview link, and a small embedded
 * browser for the map location. initData fills the country and industry combos from remote lists,
 * and the industry callback then asks the controller to load the company info, which arrives
 * through setInfoForm. That method stores the form, requests the matching provinces and cities,
 * writes the form's values into the controls tagged by setControlName, and points the map browser
 * at a locate link. Saving gathers the tagged controls plus the company id, map key and online
 * type, and on success copies those values back into the stored form.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.managecenter.McCompanyInfoForm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 当前客服设置-子页面-企业资料
 *
 */
public class IndustrialData extends PublicIndustrial {

	/**
	 * Filled in initData; each item's text is also stored as widget data under its index as a
	 * string, the same scheme used by the other three combos.
	 */
	private Combo industryCombo; 
	
	/**
	 * Choosing a country reloads the province list, which in turn reloads the city list.
	 */
	private Combo countryCombo; 
	
	/**
	 * Cleared and refilled on every province response; choosing an entry reloads the city list for
	 * that name.
	 */
	private Combo provinceCombo; 
	
	/**
	 * Cleared and refilled by each city response, preselecting the stored form's city when it is
	 * present.
	 */
	private Combo cityCombo; 
	
	/**
	 * Content of the scroll composite; setFormValues, collectFormData and validateControls all
	 * work from this root, so every field row must be created inside it.
	 */
	private Composite formComposite;
	
	/**
	 * Created only by the single-line path of createTextRow, so only the address row has it; its
	 * "value" data holds the current map key, and that key is what gets saved.
	 */
	private Browser mapBrowser;
	
	/**
	 * Stays null until setInfoForm gets a non-null form; saveInfo returns early while it is null,
	 * and loadMapUrl reads it without a check.
	 */
	private McCompanyInfoForm infoForm;
 

	public IndustrialData(Composite parent) {
		super(parent);
    }

	/**
     * 标题栏与企业资料表单
     */
	@Override
	public void createTopBar(Composite rightComposite) {
		Composite topComposite = new Composite(rightComposite, SWT.NONE);
	    topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    topComposite.setLayout(frameUtil.createGridLayout(1));
	    createTitleBarWithPreview(topComposite, Messages.industrial_datatitle, Messages.base_save, true);
	    
	    Composite cent = new Composite(topComposite, SWT.NONE);
	    cent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    cent.setLayout(new FillLayout());
	    cent.setBackground(swtResources.getColor(R.color_white));
	    cent.setBackgroundMode(SWT.INHERIT_FORCE);
	    
	    formComposite = new KSScrollComposite(cent).getContent();
	    
	    // Each row fills exactly four cells, which keeps the grid aligned. For example, a required
	    // row is label, text, and a star spanning 2; a combo row is label plus a combo spanning 3;
	    // the address row is label, text, star and map browser.
	    GridLayout gl = new GridLayout(4, false);
	    gl.marginLeft = 70;
	    gl.verticalSpacing = 8;
	    formComposite.setLayout(gl);
	    //companyname
	    Label label = createLabelRow(formComposite, Messages.base_company_name, 3);
	    setControlName(label, "compName");
	    
	    //linkman
	    Text text = createRequiredTextRow(formComposite, Messages.card_linkman, true, 2);
	    setControlName(text, "linkman");
	    text.setTextLimit(20);
	    // Passes only when the trimmed text is non-empty, so an entry of just spaces is rejected.
	    text.setData("validate", new KSValidateText(true) { @Override public boolean validate(Control control) {
		 return KSUtil.isNotEmpty(((Text) control).getText().trim()); }
		 	@Override public String getErrorMessage() {
	    	return KSValidateDialog.notEmptyMessage(Messages.card_linkman);
	     }
	    });
	    
	    //mobile
	    Text mobileText = createShortTextRow(formComposite, Messages.card_mobile);
	    setControlName(mobileText, "mobile");
	    mobileText.setTextLimit(20);
	    SWTUtil.setTextDigitsListener(mobileText, 20);
	    
	    //phone
	    Text phoneText = createRequiredTextRow(formComposite, Messages.card_phone, true, 2);
	    setControlName(phoneText, "phone");
	    phoneText.setTextLimit(20);
	    // The flag is reset on each validate call, so getErrorMessage always describes the most
	    // recent failure: empty input or bad format.
	    phoneText.setData("validate", new KSValidateText(true) { 
	    	boolean phoneFormatError = false;
	    	@Override
	    	public boolean validate(Control control) {
	    	 phoneFormatError = false;
			 String phone =  ((Text) control).getText().trim();
			 if (KSUtil.isEmpty(phone)){
				 return false;
			 }else if (!phone.matches("(\\d+[\\+]?[\\-]*)*")){
				 phoneFormatError = true;
				 return false;
			 } else {
				 return true;
			 }
		 }
		 	@Override
		 	public String getErrorMessage() {
		 		if (phoneFormatError){
		 			return KSValidateDialog.invalidFormatMessage(Messages.card_phone);
		 		}else{
		 			return KSValidateDialog.notEmptyMessage(Messages.card_phone);
		 		}
	     }
	    });
	    
	    //fax
	    Text faxText = createShortTextRow(formComposite, Messages.card_fax);
	    setControlName(faxText, "fax");
	    faxText.setTextLimit(20);
	    
	    //qq
	    Text qqText = createOptionalTextRow(formComposite, Messages.card_qq, 3);
	    setControlName(qqText, "qq");
	    qqText.setTextLimit(20);
	    
	    //email
	    Text emailText = createRequiredTextRow(formComposite, Messages.card_email, true, 2);
	    setControlName(emailText, "email");
	    emailText.setTextLimit(50);
	    // The emailEmpty flag selects the message: an empty field gives the not-empty text, and a
	    // non-empty failure gives the invalid-email text.
	    emailText.setData("validate", new KSValidateText(true) {
	    	boolean emailEmpty = false;
	    	
	    	@Override
	    	public boolean validate(Control control) {
	    		emailEmpty = false;
	    		 String email = ((Text) control).getText().trim();
	    		 if (KSUtil.isEmpty(email)){
	    			 emailEmpty = true;
	    			 return false;
	    		 }else{
	    			 return KSValidateUtil.isEmail(email); 
	    		 }
	    	}
	       @Override
	       public String getErrorMessage() {
	    	   if (emailEmpty){
	    		   	return KSValidateDialog.notEmptyMessage(Messages.card_email);
	    	   }else{
	    		   return KSValidateDialog.invalidEmailMessage(Messages.card_email);
	    	   }
	       }
	    });
	    
	    //company address
	    Text compAddrText = createAddressRow(formComposite, Messages.industrial_companyaddress);
	    setControlName(compAddrText, "compAddr");
	    compAddrText.setTextLimit(120);
	    // setTextLimit caps characters, but this check caps bytes in GBK encoding, where Chinese
	    // characters take two bytes. So 61 Chinese characters make 122 bytes, which exceeds 120
	    // and is reported as too long.
	    compAddrText.setData("validate", new KSValidateText(true) { 
	    	boolean addressTooLong = false;
			@Override
			public boolean validate(Control control) {
				addressTooLong = false;
				String add=  ((Text) control).getText().trim();
				if (KSUtil.isEmpty(add)){
					return false;
				}else if (EncodingUtil.getBytes(add, "GBK").length>120){
					addressTooLong = true;
					return false;
				}
				// Emptiness was already ruled out above, so in practice this returns true.
				return KSUtil.isNotEmpty(((Text) control).getText().trim());
			}

		   @Override
			public String getErrorMessage() {
				if (addressTooLong){
					return KSValidateDialog.tooLargeMessage(Messages.industrial_companyaddress, 120);
				}else{
					return KSValidateDialog.notEmptyMessage(Messages.industrial_companyaddress);
				}
			}
	    });
	    		    
	    //industry
	    industryCombo = createComboRow(formComposite, Messages.industrial_theirtrades);
	    setControlName(industryCombo, "industryCategory");

	    //country
	    countryCombo = createComboRow(formComposite, Messages.industrial_country);
	    setControlName(countryCombo, "country"); 
	    countryCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Looks up the country name stored under the selected index, not the visible text,
				// and requests its provinces.
				int index = countryCombo.getSelectionIndex(); //第几项
				String name = (String) countryCombo.getData(index + "");
				loadProvinces(name);
			}
		});

	    //province
	    provinceCombo = createComboRow(formComposite, Messages.industrial_province);
	    setControlName(provinceCombo, "province");
	    provinceCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = provinceCombo.getSelectionIndex(); //第几项
				String name = (String) provinceCombo.getData(index + "");
				loadCities(name);
			}
		});
	    
	    //citys
	    cityCombo = createComboRow(formComposite, Messages.industrial_city);
	    setControlName(cityCombo, "city");
	    
	    //comment
		Text remarkText = createTextRow(formComposite, Messages.card_remark, 60, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
	    setControlName(remarkText, "remark");
	    remarkText.setTextLimit(255);
	    
	    onSetup();
	}
	
	/**
	 * Right-aligned label followed by a fixed 275x15 combo spanning the remaining three columns.
	 */
	private Combo createComboRow(Composite parent, String labelTitle){
		//标签
		projectGuiUtil.createRightLabel(parent, labelTitle + "：");
		
		Combo rightCombo = projectGuiUtil.createCombo(parent);
		GridData gd = new GridData(275, 15);
	    gd.horizontalSpan = 3;
	    rightCombo.setLayoutData(gd);
	    return rightCombo;
	}
	
	//公司地址,添加地图链接
	private Text createAddressRow(Composite parent, String labelTitle){
		// Passing a null heightHint takes the single-line path, which also adds the red star and
		// the map browser next to the text.
		Text rightText = createTextRow(parent, labelTitle, null, SWT.BORDER);
		return rightText;
	}
	
	/**
	 * With a heightHint, the text gets width 280, that height and a span of 3, as the 60-pixel
	 * remark box does. Without one, it is a 300-wide single cell followed by the star and the map
	 * browser.
	 */
	private Text createTextRow(Composite parent, String labelTitle, Integer heightHint, int textStyle){
		//标签
		projectGuiUtil.createRightLabel(parent, labelTitle + "：");
		GridData gd = new GridData(300, 15);
		if (heightHint != null){
			gd.widthHint = 280;
			gd.heightHint = heightHint;
			gd.horizontalSpan = 3;
		}
		Text rightText = projectGuiUtil.createText(parent, textStyle, 500, null);
		rightText.setLayoutData(gd);
		//创建地图链接
		if (heightHint == null){ 	
			//加一个星号
			Label xingLabel = projectGuiUtil.createLabel(parent, SWT.NONE, "*");
			xingLabel.setForeground(swtResources.getColor(R.color_red));	
			
			mapBrowser = new Browser(parent, SWT.NONE);
			mapBrowser.setLayoutData(new GridData(100, 20));
			setControlName(mapBrowser, "compMapNid");
			mapBrowser.setText(getMapHtml());
			// The loaded page reports a chosen location by setting its title to "CML=<key>"; for
			// example, the title "CML=abc" yields the key "abc". The key is kept as browser data,
			// and when a form is loaded it is also written into the form and the locate link is
			// reloaded.
			mapBrowser.addTitleListener(new TitleListener() {
				public void changed(TitleEvent event) {
					if (event.title.startsWith("CML=")) {
						String key = event.title.replaceFirst("CML=", "");
						if (StringUtils.isNotBlank(key)){
							mapBrowser.setData("value", key);
							if (infoForm != null){
								infoForm.setCompMapNid(key);
								loadMapUrl();
							}
						}
						// Clearing the title afterwards means the next report, even with the same
						// key, is a new title change and fires this listener again.
						mapBrowser.execute("document.title='';");
					}
				};
			});
		}
		return rightText;
	}
	
	/**
	 * Placeholder page shown before any form is loaded: a single link that only pops up an alert
	 * with the initial map message, until loadMapUrl replaces it.
	 */
	private String getMapHtml(){
		String cssString = "body{margin:2px 0px 0px 0px;padding:0px;width:100%;height:100%;font-size:12px;overflow:hidden;background-color:#ffffff;}"
			+ "a:link,a:visited{color:#036DB7;text-decoration:none;}";
		String bodyString = "<a href=\"#\" target=\"_self\" onClick=\"alert('"+Messages.industrial_gpsmap_linkinit+"');\">"+Messages.industrial_gpsmap+"</a>";
		return HtmlUtil.loadCommHTML(cssString, bodyString);
	}
	
	/**
	 * With isRequired false, createRequiredTextRow adds no star and lets the text span hSpan
	 * columns.
	 */
	private Text createOptionalTextRow(Composite parent, String labelTitle, int hSpan){
		Text rightText = createRequiredTextRow(parent, labelTitle, false, hSpan);
		return rightText;
	}
	
	/**
	 * Text and label only, no star, with the text spanning three columns; 20 is passed to
	 * createText, where the other rows pass 500.
	 */
	private Text createShortTextRow(Composite parent, String labelTitle){
		projectGuiUtil.createRightLabel(parent, labelTitle + "：");
		GridData gd = new GridData(300, 15);
		gd.horizontalSpan = 3;
		Text rightText = projectGuiUtil.createText(parent, SWT.BORDER, 20, null);
		rightText.setLayoutData(gd);
		return rightText;
	}
	
	/**
	 * The isRequired flag only changes the layout. When true, the text takes one cell and the red
	 * star spans hSpan; when false, the text itself spans hSpan. Input checks come separately from
	 * each field's "validate" data.
	 */
	private Text createRequiredTextRow(Composite parent, String labelTitle, boolean isRequired, int hSpan){
		//标签
		projectGuiUtil.createRightLabel(parent, labelTitle + "：");
		
		GridData gd = new GridData(300, 15);
		if (!isRequired){
			gd.horizontalSpan = hSpan;
		}
		Text rightText = projectGuiUtil.createText(parent, SWT.BORDER, 500, null);
		rightText.setLayoutData(gd);
		//加一个星号
		if (isRequired){
			Label xingLabel = projectGuiUtil.createLabel(parent, SWT.NONE, "*");
			gd = new GridData();
			gd.horizontalSpan = hSpan;
			xingLabel.setForeground(swtResources.getColor(R.color_red));
			xingLabel.setLayoutData(gd);
		}
		return rightText;
	}
	
	/**
	 * Shows a read-only value, the company name, rather than an input, in a label spanning hSpan
	 * columns.
	 */
	private Label createLabelRow(Composite parent, String labelTitle, int hSpan){
		//标签
		projectGuiUtil.createRightLabel(parent, labelTitle + "：");
		
		Label rightLabel = frameUtil.createDefaultGridLabel(parent);
		GridData gd = new GridData(300, 15);
		gd.horizontalSpan = hSpan;
		rightLabel.setLayoutData(gd);
		return rightLabel;
	}
	
	/**
	 * Tags a control with the field name under its "name" data; null or disposed controls are
	 * skipped.
	 */
	private void setControlName(Control control, String name){
		if (control != null && !control.isDisposed()){
			control.setData("name", name);
		}
	}
    
    /**
     * 主体界面的左侧面板(图片、提示与预览链接)
     */
    @Override
    public void createLeftPanel(Composite parent) {
    	// A 150-pixel header with a background image, holding the logo and the map tip.
    	Composite compositeLeft = new Composite(parent, SWT.NONE);
    	GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.heightHint = 150;
        compositeLeft.setLayoutData(gd);
        compositeLeft.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
        compositeLeft.setBackgroundMode(SWT.INHERIT_FORCE);
    	compositeLeft.setLayoutData(gd);
    	GridLayout gl = frameUtil.createGridLayout(1);
    	gl.marginTop = 15;
    	compositeLeft.setLayout(gl);
    	
    	//logo
    	Composite logoComposite = new Composite(compositeLeft, SWT.NONE);
    	gd = new GridData();
    	Image logoImg = swtResources.getImage(R.industrial_hishu);
    	gd.widthHint = logoImg.getBounds().width;
    	gd.heightHint = logoImg.getBounds().height;
    	logoComposite.setLayoutData(gd);
    	//异形形状
    	Region region = KSUtil.getRegion(logoImg);
    	logoComposite.setRegion(region);
    	region.dispose();
    	logoComposite.setBackgroundImage(logoImg);
    	logoComposite.setBackgroundMode(SWT.INHERIT_FORCE);
    	GridLayout logoGridLayout = frameUtil.createGridLayout(1);
        logoGridLayout.marginLeft = 10;
        logoComposite.setLayout(logoGridLayout);
        CLabel welCome = projectGuiUtil.createCLabel(logoComposite, SWT.NONE, Messages.code_rebecochishu);
        welCome.setFont(swtResources.getBoldFont(FontResources.f11));
	    welCome.setForeground(swtResources.getColor(R.color_white));
        welCome.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
	    
	    Composite tipComposite = new Composite(compositeLeft, SWT.NONE);
	    tipComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 20;
		gridLayout.marginBottom = 5;
		tipComposite.setLayout(gridLayout);
	    //添加tip区域
		createPlaceField(tipComposite, Messages.industrial_gpsmaptip1, Messages.industrial_gpsmaptip1detail);
	    //点击左边的渲染
    	CLabel rebecochishu = projectGuiUtil.createCLabelLink(tipComposite, SWT.RIGHT, Messages.industrial_clickrendering, R.industrial_click);
    	rebecochishu.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    	// Clicking opens the map preview keyed IN_DATA_MAP over this page's shell.
    	rebecochishu.addMouseListener(new MouseClickListener() {
    		@Override
            public void mouseClick(MouseEvent e) {    
     		   MainCtrl.getInstance().openPreview(PreviewKeys.IN_DATA_MAP.toString(), getIndustrialShell());
    		}
    	});
	    
	    //底部
	    Composite bottomComposite = new Composite(parent, SWT.NONE);
	    bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 5;
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 20;
		gridLayout.marginBottom = 5;
	    bottomComposite.setLayout(gridLayout);
	    bottomComposite.setBackground(swtResources.getColor(R.color_white));
	    bottomComposite.setBackgroundMode(SWT.INHERIT_FORCE);
	    
	    //底部线
	    Label lbSplitLine = projectGuiUtil.createLabel(bottomComposite);
	    lbSplitLine.setImage(swtResources.getImage(R.industrial_splitline));
	    gd = new GridData(GridData.CENTER, SWT.TOP, true, false);
		lbSplitLine.setLayoutData(gd);
	    
	    frameUtil.createSpacer(bottomComposite, 7);
	    //描述
	    createPlaceField(bottomComposite, Messages.industrial_gpsmaptip2, Messages.industrial_gpsmaptip2detail);
	    
	    frameUtil.createSpacer(bottomComposite, 5);
	    //底部线
	    Label lbSplitLine2 = projectGuiUtil.createLabel(bottomComposite);
	    lbSplitLine2.setImage(swtResources.getImage(R.industrial_splitline));
	    gd = new GridData(GridData.CENTER, SWT.TOP, true, false);
		lbSplitLine2.setLayoutData(gd);
	    frameUtil.createSpacer(bottomComposite, 7);
	    //描述
	    createPlaceField(bottomComposite, Messages.industrial_gpsmaptip3, Messages.industrial_gpsmaptip3detail);
		
    }
    
    @Override
    public void initData() {
		// Sends two independent requests. The company info is requested only inside the industry
		// callback, after the industry items are in the combo; the country request is not waited
		// for.
		PrintInfoUtil.print("================idShell: "+getIndustrialShell());
    	//加载国家
		industrialCtrl.loadIndustrialData("nv_csi_companyInfo_countryList", new KsCommCommandImpl(getIndustrialShell()) {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object m) {
				List<Map<?, ?>> list = (List<Map<?, ?>>) m;
				if (list != null){
					int index = 0;
					PrintInfoUtil.print("----------countryName----: "+list.size());
					for (Map<?, ?> map : list) {
						PrintInfoUtil.print("----------countryName----: "+map.get("countryName"));
						countryCombo.add(KSUtil.getString(map.get("countryName")));
						countryCombo.setData(index + "", KSUtil.getString(map.get("countryName")));
						index++;
					}
				}
				// select() on an empty combo is ignored by SWT, and a programmatic select does not
				// fire the selection listener, so no provinces are loaded from here.
				countryCombo.select(0);
			}
		});
		
		 //加载行业
	     industrialCtrl.loadIndustrialData("nv_csi_companyInfo_industryList", new KsCommCommandImpl(getIndustrialShell()) {
	        @Override
	        @SuppressWarnings("unchecked")
			public void onSuccess(Object m) {
	        	 List<Map<?, ?>> list = (List<Map<?, ?>>) m;
				if (list != null){
					int index = 0;
					for (Map<?, ?> map : list) {
						industryCombo.add(KSUtil.getString(map.get("industryName")));
						industryCombo.setData(index + "", KSUtil.getString(map.get("industryName")));
						index++;
					}
				}
				industryCombo.select(0);
				industrialCtrl.loadCompanyInfo(IndustrialData.this);
	        }
	    });
	}
    
    /**
     * 设置企业资料并填充表单
     */
    public void setInfoForm(McCompanyInfoForm infoForm) throws Exception{
    	// A null form leaves the page unchanged, and infoForm stays at its previous value.
    	PrintInfoUtil.print("-----infoForm: "+infoForm);
    	if (infoForm == null){
    		return;
    	}
    	this.infoForm = infoForm;
    	
    	//先加载省市
    	loadProvinces(KSUtil.getString(infoForm.getCountry()));
    	loadCities(KSUtil.getString(infoForm.getProvince()));

    	// Converts the bean into a name-to-value map, and setFormValues applies it to
    	// formComposite's controls.
    	Map<String, Object> paramMap = KSUtil.setBean2Map(infoForm);
	    frameUtil.setFormValues(formComposite, paramMap);
	    loadMapUrl();
    }
    //加载地图点
    public void loadMapUrl(){
    	mapBrowser.setData("value", infoForm.getCompMapNid());
    	String str = Httptools.getCoreUrlValidate(
				"nv_csi_companyInfo_mapLocateLink")
				+ "&nid=" + KSUtil.getString(infoForm.getCompMapNid())
				+ "&disLinkStr="
				+ cn.jalsavel.utils.StringUtils.urlEncode(Messages.industrial_gpsmap);
    	PrintInfoUtil.print("   地图定位 str:  "+str);
		mapBrowser.setUrl(str);
    }
    
    @SuppressWarnings("unchecked")
	private void loadProvinces(String country){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("countryName", country);
    	industrialCtrl.requestIndustrialData(params, "nv_csi_companyInfo_provinceList", new KsCommCommandImpl(getIndustrialShell()) {
			@Override
			public void onSuccess(Object m) {
				List<Map<?, ?>> list = (List<Map<?, ?>>) m;
				//先清空省
				provinceCombo.removeAll();
				if (list != null){
					int j = 0, index = 0;
					for (Map<?, ?> map : list) {
						String slName = KSUtil.getString(map.get("provinceName"));
						if (infoForm != null && slName.equals(infoForm.getProvince())){
							j = index;
						}
						provinceCombo.add(slName);
						provinceCombo.setData(index + "", slName);
						index++;
					}
					provinceCombo.select(j);
				}
				//加载市
				int index = provinceCombo.getSelectionIndex(); //第几项
				String provinceName = (String) provinceCombo.getData(index + "");
				loadCities(provinceName);
			}
		});
    }
    
    @SuppressWarnings("unchecked")
	private void loadCities(String province){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("provinceName", province);
    	industrialCtrl.requestIndustrialData(params, "nv_csi_companyInfo_cityList", new KsCommCommandImpl(getIndustrialShell()) {
			@Override
			public void onSuccess(Object m) {
				List<Map<?, ?>> list = (List<Map<?, ?>>) m;
				//先清空市
				cityCombo.removeAll();
				if (list != null){
					int j = 0, index = 0;
					for (Map<?, ?> map : list) {
						String slName = KSUtil.getString(map.get("cityName"));
						if (infoForm != null && slName.equals(infoForm.getCity())){
							j = index;
							PrintInfoUtil.print("-----------slName:"+slName+"  : "+infoForm.getCity()+" : "+index+" j : "+j);
						}
						PrintInfoUtil.print("---------333--slName:"+slName+"   : "+index+" j : "+j);
						cityCombo.add(slName);
						cityCombo.setData(index + "", slName);
						index++;
					}
					cityCombo.select(j);
				}
			}
			
			@Override
			public void doException(Throwable e) {
				this.setLoading(false);
				KSPromptDialog.showExceptionDefault(getOwner(), e);
			}
		});
    }
    
	@Override
	protected void onPreviewClick() { 
		saveInfo(false);
	}
	 
	
	/**
	 * Returns without saving until a form is loaded. A KsValidateException is swallowed here
	 * without a dialog; any other error is printed and shown.
	 */
	protected void saveInfo(boolean showSuccess){
		final Map<String, Object> params = new HashMap<String, Object>();
    	try {
    		if (infoForm == null){
    			return;
    		}
		    frameUtil.collectFormData(formComposite, params);
		    
		    params.put("compId", infoForm.getCompId());
		    // The map key comes from the browser data, which the title listener can change before
		    // infoForm is updated.
		    params.put("compMapNid", mapBrowser.getData("value"));
		    params.put("onlineType", infoForm.getOnlineType());
		    getIndustrialShell().setLoading(true);
			industrialCtrl.saveCompanyInfo(params, new KsCommCommandImpl(getIndustrialShell()) {
		        @Override
		        public void onSuccess(Object m) {
		        	// Copies the saved values into infoForm, so later isChanged checks compare
		        	// against what was just stored.
		        	SWTUtil.map2Bean(params, infoForm);
		        	loadMapUrl();
		        	KSPromptDialog.showSaveSuccess(getIndustrialShell().getShell(), showSuccess);
		        }
		    });
		} catch (Throwable e) {
			if (!(e instanceof KsValidateException)){
				PrintInfoUtil.print(e);
				KSPromptDialog.showExceptionDefault(getParentShell(), e);
			}
		}  
	}
	
	@Override
	public boolean saveOrUpate() {
		return false;
	}
	
	@Override
	public void reset() {
	}

	/**
	 * Gathers the current control values and the browser's map key, and returns the result of
	 * comparing them with the stored infoForm.
	 */
	public boolean isChanged() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		frameUtil.validateControls(formComposite, paramMap, false);
		paramMap.put("compMapNid", mapBrowser.getData("value"));
		return KSUtil.compareMapAndBean(paramMap, infoForm, null);
	}
	
	 
}
