/*
 * Edits the per-language floating icon settings of a mobile code group inside an embedded HTML
 * page, and saves only the languages that changed. initData clones the selected code item's mobile
 * config and loads the language configs, either from the cache or through a background Job.
 * setLanguageList then trims the language combo to those configs. reset pushes the selected config
 * into the page as JSON and first pulls the page's values back into the previously shown config
 * through applyFormValues. reset does nothing until both the page has loaded and the combo has
 * been initialised, so whichever of the two happens last triggers the first render. The page
 * signals actions by changing document.title. saveOrUpate compares the edited configs with the
 * "phonelangs" list stored on the code item, sends only the differences, and writes them back to
 * the code item when the call succeeds.
 */
package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.bean.PhoneIconForm;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.chatwindow.ChatFreefone2015;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePopup;
import cn.jalsavel.cs.setup.generatecode.GenerateCodePreview;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.BaseAdvIcon;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2FloatNewChatIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileIconForm;
import cn.jalsavel.web.form.generatecode2.Gc2MobileLangCfgForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 代码组组件移动图标
 *
 */
public class PhoneMovingIcon extends GenerateCodePopup implements SetData {

	/**
	 * Besides being the owner shell, it caches the grouped phone icon list under the data key
	 * "phoneIcons", so the icon query runs only until that key is set.
	 */
	private Shell parentShell;
	private Browser browser;
	/**
	 * Set on the first completed load of the page; reset refuses to run before this, because the
	 * page's JavaScript functions must exist first.
	 */
	private boolean pageLoaded;
	/**
	 * Language config currently shown in the page; reset compares against it by identity, and
	 * applyFormValues writes the page values into it.
	 */
	private Gc2MobileLangCfgForm langCfg;

	/**
	 * Clone of the code item's mobile config, so edits stay out of the stored config until a save
	 * succeeds.
	 */
	private Gc2MobileCfgForm mobileCfg;
	
	public PhoneMovingIcon(Shell parentShell) {
		super(parentShell);
		this.parentShell = parentShell;
	}

	@Override
	public void fillContent(Composite bstr) {
		setCompactTitle(Messages.code_movingicon);
		createTitleBar(bstr);

		final Composite content = new Composite(bstr, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(frameUtil.createGridLayout(3));
		
		browser = new Browser(content,SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		browser.setJavascriptEnabled(true);
		browser.setTouchEnabled(true);
		// A completed event can fire more than once, so the flag makes only the first one trigger
		// reset.
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				if(!pageLoaded){
					pageLoaded = true;
					reset();
				}
			}
		});
		
		// The page requests actions by setting a title that ends with a keyword. Clearing the
		// title afterwards makes a repeat of the same request count as a title change again.
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {
				String title = event.title;
				if(title.endsWith("selPreImgSrc")) {	//选择图片
					pickFloatImage(null,"selPreImgSrc");
					browser.execute("document.title='';");
				}else if(title.endsWith("selOfflineImgSrc")) { //选择图片
					pickFloatImage(null,"selOfflineImgSrc");
					browser.execute("document.title='';");
				}else if(title.endsWith("buyadv")) {	//购买
					MainCtrl.getInstance().openBusinessLink(getShell(),IncrementServices.AF_PC_FLOAT.name());
					browser.execute("document.title='';");
				}else if(title.endsWith("phonesystem")) { //设置
					AntiClientSet2015.openPanel(getFrameShell(), ChatFreefone2015.class);
					browser.execute("document.title='';");
				}
			}
		});
		
		browser.setUrl("file://"+FileUtil.getAppPath().replaceAll("\\\\", "/")+"/plugins/phoneFloat17.html");
		
		refreshTitle();
	}
	
	/**
	 * 选择浮动图片
	 * 
	 */
	private void pickFloatImage(List<BaseAdvIcon> icons,final String fieldName) {
		// With no icons given, the method fetches them from the cache or a background query and
		// then calls itself again with the list.
		if(icons != null){
			List sortedList = icons;
			//按语言排一下序
			final Map langOrder = new HashMap();
			langOrder.put("zh_CN",1);
			langOrder.put("en",2);
			langOrder.put("zh_TW",3);
			// Sorts the list in place, so a cached list keeps this order; zh_CN comes first, then
			// en, then zh_TW, and the preview index maps into this same order.
			Collections.sort(sortedList, new Comparator<BaseAdvIcon>(){
				@Override
				public int compare(BaseAdvIcon o1, BaseAdvIcon o2) {
					return KSUtil.getInt((Integer)langOrder.get(o1.getLanguageType()))-KSUtil.getInt((Integer)langOrder.get(o2.getLanguageType()));
				}});
			
			final GenerateCodePreview preview = new GenerateCodePreview(getShell());
			preview.bindIconsWithListeners(sortedList,new ProgressAdapter() {
				private boolean loaded;
				public void completed(ProgressEvent event) {
					// Runs once, after the preview page has loaded, to highlight the image
					// currently set in the matching field of the main page.
					if(!loaded){
						loaded = true;
						if("selPreImgSrc".equals(fieldName)) {	//选择图片
							String floatUserImgSrc = (String)browser.evaluate("return getValue('floatUserImgSrc')");
							preview.getBrowser().execute("selImg('"+floatUserImgSrc+"')");
						}else{	//选择离线图片
							String floatUserOfflineImgSrc = (String)browser.evaluate("return getValue('floatUserOfflineImgSrc')");
							preview.getBrowser().execute("selImg('"+floatUserOfflineImgSrc+"')");
						}
					}
				}
			}, new TitleListener() {
				private String lastTitle;
				public void changed(TitleEvent event) {
					// The preview reports a choice as a title with an optional leading "§". For
					// example "§3" becomes "3", which selects sortedList.get(3). An empty title
					// closes the preview without a choice.
					String title = event.title.replaceFirst("§", "");
					if(title.length() > 0){
						// Repeated change events with the same title are ignored, so one choice is
						// applied only once.
						if(KSUtil.eq(lastTitle, title))return;
						lastTitle = title;
						int iconIndex = -1;
						try {
							iconIndex = Integer.valueOf(title);
						} catch (NumberFormatException e) {
							// Titles that are not numbers are not choices and are ignored.
							return;
						}
						preview.close();
						BaseAdvIcon advIcon = (BaseAdvIcon) sortedList.get(iconIndex);
						if("selPreImgSrc".equals(fieldName)) { //在线图片
							// The chosen icon's preImgSrc is written into the online or offline
							// image field, depending on which button opened the picker.
							browser.evaluate("return setValue('floatUserImgSrc','"+StringUtils.trimToEmpty(advIcon.getPreImgSrc())+"')");
						}else {	//离线图片
							browser.evaluate("return setValue('floatUserOfflineImgSrc','"+StringUtils.trimToEmpty(advIcon.getPreImgSrc())+"')");
						}
					}else{
						preview.close();
					}
					
				}
			});
			preview.centerShellIfValid(preview);
			preview.open();
		}else{
			List<BaseAdvIcon> list = getCodeCtrl().getCachedTemplates("nv_gc_float_query_img");
			if(list != null){
				pickFloatImage(list,fieldName);
			}else{
				setProgressVisible(true);
				// The query runs off the UI thread. The picker is reopened on the UI thread
				// through asyncExec, and a null result shows no picker.
				new Job("getTemplates") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							final List queriedIcons = getCodeCtrl().queryTemplates("nv_gc_float_query_img");
							if(queriedIcons != null){
								Display.getDefault().asyncExec(new Runnable(){

									@Override
									public void run() {
										pickFloatImage(queriedIcons,fieldName);
									}
								});
							}
						} catch (Exception e) {
							PrintInfoUtil.print("查看对应的图片以供选择",e);
							KSPromptDialog.showError(getFrameShell(), e);
						} finally{
							setProgressVisible(false);
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.code_movingicon);
		shell.setSize(850, 650);
		// Sets the title and a fixed 850x650 size, and marks the popup as language-selectable.
		languageSelectable = true;
	}
	
	/**
	 * Shows the breadcrumb code name > GUI settings > moving icon when a code item with a config
	 * is selected, and reloads the data in every case.
	 */
	public void refreshTitle() {
		Composite parent = getCodeShell().getSelectedCodeItem();
		if(parent != null){
			Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)parent.getData("value");
			if(basicCfgForm != null){
				updateNavigation(new String[]{basicCfgForm.getCodeName(),Messages.code_guiset,Messages.code_movingicon});
			}
		}
		initData();
	}

	@Override
	public void initData() {
		
		try {
			Composite parent = getCodeShell().getSelectedCodeItem();
			if(parent == null){
				KSPromptDialog.showMessage(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			
			Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)parent.getData("value");
			if(basicCfgForm == null){
				KSPromptDialog.showMessage(getFrameShell(), Messages.err_gc_noinitdata, true);
				return;
			}
			
			try {
				// cloneBean copies the item's mobile config, so setFloatPhoneType and setPhoneUrl
				// below change only this popup's copy.
				mobileCfg = ( Gc2MobileCfgForm) BeanUtilsBean.getInstance().cloneBean(basicCfgForm.getMobileCfg());
				final List list = getCodeCtrl().getCachedPhoneLangs();
				if(list != null){
					setLanguageList(list);
				}else {
					new Job("initPhoneDataCustomer") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								setProgressVisible(true);
								Map criteria = new HashMap();
								// The language configs are queried for the selected code's id. A
								// null result reaches setLanguageList, which shows the no-data
								// message.
								criteria.put("codeId",basicCfgForm.getCodeId());
								final List langCfgs = getCodeCtrl().queryPhoneLangs(criteria);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										setLanguageList(langCfgs);
									}
								});
							} catch (Throwable e) {//捕获异常
								PrintInfoUtil.print("接待分组初始化数据",e);
								KSPromptDialog.showError(getFrameShell(), e);
							} finally{
								setProgressVisible(false);
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			} catch (Exception e) {
				PrintInfoUtil.print(e);
			}
		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}
	
	private void setLanguageList(List<Gc2MobileLangCfgForm> langCfgs){
		if(langCfgs == null){
			KSPromptDialog.showMessage(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}
		
		// The combo stores each item's language type under its index as a string key. Each
		// language that has a config also gets that config stored under the language type itself,
		// which is the key reset and collectChangedLangs read.
		for (int i = 0; i < languageCombo.getItemCount(); i++) {
			String language = (String)languageCombo.getData(i+"");
			if(language == null)continue;
			boolean exists = false;
			for (Gc2MobileLangCfgForm langCfgForm : langCfgs) {
				if(language.equals(langCfgForm.getLanguageType())){
					exists = true;
					languageCombo.setData(language, langCfgForm);
					break;
				}
			}
			if(exists){
				continue;
			}
			// i is stepped back after a removal because the next item moves into this index. For
			// example, with items zh_CN, en, zh_TW and no en config, en is removed and zh_TW is
			// checked next at index 1.
			SWTUtil.removeComboItem(languageCombo, i);//把不存在的版本删除
			i--;
		}
		
		// setLanguageList can run again when reset calls initData, so the flag keeps the selection
		// listener from being added twice.
		Object hasInit = languageCombo.getData("hasInit");
		if(hasInit == null){
			languageCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					reset();
				}
			});
			languageCombo.setData("hasInit", true);
		}
		reset();
	}
	
	private void updateIconColors(){
		List<PhoneIconForm> origPhoneIcons = (List<PhoneIconForm>)parentShell.getData("phoneIcons");
		if(origPhoneIcons == null){
			new Job("queryMobileIcons") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						List<Gc2MobileIconForm> iconForms = getCodeCtrl().queryPhoneIcons();
						final List<PhoneIconForm> phoneIcons = new ArrayList<PhoneIconForm>();
						if(iconForms != null){
							PhoneIconForm phoneIconForm = null;
							for (Gc2MobileIconForm gc2MobileIconForm : iconForms) {
								// Only neighbouring icons of the same color are grouped. Colors
								// red, red, blue, red give three groups: two reds, one blue, and
								// one red.
								if(phoneIconForm == null || !gc2MobileIconForm.getIconColor().equals(phoneIconForm.getColor())){
									phoneIconForm = new PhoneIconForm();
									phoneIconForm.setIcons(new ArrayList<Gc2MobileIconForm>());
									phoneIcons.add(phoneIconForm);
								}
								phoneIconForm.setColor(gc2MobileIconForm.getIconColor());
								phoneIconForm.getIcons().add(gc2MobileIconForm);
							}
						}
						parentShell.getDisplay().asyncExec(new Runnable(){
							@Override
							public void run() {
								parentShell.setData("phoneIcons",phoneIcons);
								// Runs again on the UI thread once the list is cached, this time
								// taking the rendering branch; an empty result is still cached, so
								// the query does not repeat.
								updateIconColors();
							}
						});
					} catch (Throwable e) {//捕获异常
						PrintInfoUtil.print("接待分组初始化数据",e);
						KSPromptDialog.showError(getFrameShell(), e);
					} finally{
						setProgressVisible(false);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}else{
			List<PhoneIconForm> mobileIconPool = origPhoneIcons;
			String jsonStr = net.sf.json.JSONArray.fromObject(mobileIconPool).toString();
			browser.execute("createColorBt("+jsonStr+");");
			
			// The template color and position are applied only once a language config is shown; a
			// missing multiple defaults to 100.
			if(langCfg != null){
				Integer floatMultiple = langCfg.getFloatMultiple();
				if(floatMultiple == null)floatMultiple = 100;
				browser.execute("document.getElementsByName('floatTemplateColor')[0].onchange();setPosition("+floatMultiple+");");
			}
		}
	}

	//浮动图标字段名称集合
	private List<String> fieldNames;
	
	@Override
	public void reset() {
		// Needs both the combo initialisation and the page load, in either order; each of the two
		// calls reset when it finishes.
		if(languageCombo.getData("hasInit") == null)return;
		if(!pageLoaded)return;
		
		updateIconColors();
		
		String language = (String)languageCombo.getData(languageCombo.getSelectionIndex()+"");
		if(language == null)return;
		Gc2MobileLangCfgForm langCfgForm = (Gc2MobileLangCfgForm)languageCombo.getData(language);
		// A language with no stored config causes a full reload instead of a render.
		if(langCfgForm == null){
			initData();
			return;
		}
		
		// Reselecting the config already shown returns early, so the page edits are not
		// overwritten.
		if(langCfgForm != null && langCfg == langCfgForm)return;
		
		//把之前的保存一遍
		if(langCfg != null && langCfgForm != langCfg){
			try {
				// Keeps the page edits of the language being left. If validation fails, the combo
				// goes back to that language and the switch is cancelled.
				applyFormValues();
			} catch (Exception e) {
				frameUtil.selectComboItem(languageCombo, langCfg.getLanguageType());
				PrintInfoUtil.print(e);
				return;
			}
		}
		
		langCfg = langCfgForm;
		JSONObject jo = JSONObject.fromObject(langCfgForm);
		Gc2FloatNewChatIconForm floatNewChatIconForm = langCfgForm.getFloatNewChatIconForm();
		if(floatNewChatIconForm != null){
			// The icon form's properties are merged over the language config's, so a key present
			// in both takes the icon form's value.
			jo.putAll(JSONObject.fromObject(floatNewChatIconForm));
		}
		jo.put("pri", LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_FC_MIN.name()));
		jo.put("floatPhoneType", NumberUtils.defaultValue(mobileCfg.getFloatPhoneType(),0));
		jo.put("phoneUrl", mobileCfg.getPhoneUrl());
		String json = jo.toString();
		boolean changeEnable = getCodeCtrl().memoryService.hasPrivilege(Privileges.RE_MCCHATWINSET.toString());
		// setValues gets the merged JSON plus the service flag, phone type (defaulting to 0) and
		// phone URL. setPrivileges controls editing through the RE_MCCHATWINSET privilege.
		browser.execute("setPrivileges("+changeEnable+");setValues("+json+");checkFSet();");
		if(!LocalSourceCtrl.getInstance().getMemoryService().hasService(IncrementServices.AF_PC_FLOAT.name())){
			browser.execute("noPri();");
		}
		
		if(floatNewChatIconForm == null)return;
		// The page takes the version type one lower than stored, e.g. 2 becomes '1'. The values
		// are passed as quoted strings, so a null shows up as 'null'.
		final Integer versionType = KSUtil.getInt(floatNewChatIconForm.getVersionType())-1;
		final Integer sysIconType = floatNewChatIconForm.getSysIconType();
		final String sysBackColor = floatNewChatIconForm.getSysBackGroundColor();
		
		// setShow runs 200 ms later on the UI thread instead of straight after setValues.
		browser.getDisplay().timerExec(200, new Runnable() {
			
			@Override
			public void run() {
				browser.execute("setShow('"+versionType+"','"+sysIconType+"','"+sysBackColor+"');");
			}
		});
	}
	
	/**
	 * 应用js里面的值到对应的form对象，若不符合要求则提示
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void applyFormValues() throws IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
		//保持原有的数据
		Gc2FloatNewChatIconForm origFloatNewChatIconForm = new Gc2FloatNewChatIconForm();
		Integer oldVersionType = null;
		Gc2FloatNewChatIconForm floatNewChatIconForm = langCfg.getFloatNewChatIconForm();
		// The existing icon form is copied before the page values are applied, so oldVersionType
		// keeps the value from before this edit. With no existing form, langCfg gets a fresh,
		// empty one.
		if(floatNewChatIconForm != null){
			//使用原有的数据保持一份
			BeanUtils.copyProperties(origFloatNewChatIconForm, floatNewChatIconForm);
			//按浮动图标的字段名称集合循环自动获取
			List<String> fieldNames = getFloatFieldNames();
			applyJsValues(origFloatNewChatIconForm,origFloatNewChatIconForm.getClass(), fieldNames);
			oldVersionType = floatNewChatIconForm.getVersionType();
		}
		applyJsValues(langCfg, langCfg.getClass(),null);
		// This assignment comes after the pass over langCfg, so it replaces whatever that
		// float-prefixed pass wrote into the floatNewChatIconForm property.
		langCfg.setFloatNewChatIconForm(origFloatNewChatIconForm);
		if(floatNewChatIconForm != null)floatNewChatIconForm.setPositionType(null);

		Integer floatPhoneType = NumberUtils.object2Integer(browser.evaluate("return getValue('floatPhoneType')"));
		mobileCfg.setFloatPhoneType(floatPhoneType);
		String phoneUrl = (String)browser.evaluate("return getValue('phoneUrl')");
		
		//联系电话为空时提示
		Integer templateType = langCfg.getFloatTemplate();
		// The phone number is required only when all of these hold: phone type 1, template 4, and
		// a previous version type of 2. The phone type is stored before this check, but the URL
		// only after it passes.
		if(floatPhoneType == 1 && NumberUtils.isEqualsInt(templateType, 4) && NumberUtils.isEqualsInt(oldVersionType,2) && KSUtil.isEmpty(phoneUrl)){
			KSPromptDialog.showWarning(getFrameShell(), KSValidateDialog.invalidFormatMessage(Messages.phone_defnum));
			throw new KsValidateException();
		}
		mobileCfg.setPhoneUrl(phoneUrl);

		//图标类型为2且未选图片时，提示
		Integer floatIconType = langCfg.getFloatIconType();
		if(NumberUtils.isEqualsInt(floatIconType, 2)){
			// Blank page values were already turned into null by applyJsValues, so an empty image
			// field fails this check for icon type 2.
			if(langCfg.getFloatUserImgSrc() == null){
				KSValidateDialog.showPrompt(getShell(), KSValidateDialog.invalidFormatMessage(Messages.phone_imgurl));
				throw new KsValidateException();
			}
		}
	}
	
	/**
	 * Lazily built list of icon-form properties without the "float" prefix that are still copied
	 * from the page and compared; it is shared by applyFormValues and collectChangedLangs.
	 */
	private List<String> getFloatFieldNames() {
		//手工字段集合
		if(fieldNames == null){
			fieldNames = new ArrayList<String>();
			fieldNames.add("versionType");
			fieldNames.add("sysIconType");
			fieldNames.add("positionType");
			fieldNames.add("marginLeft");
			fieldNames.add("marginBottom");
			fieldNames.add("circleDiameter");
			fieldNames.add("sysIconType");
			fieldNames.add("sysBackGroundColor");
			fieldNames.add("sysTextOnline");
			fieldNames.add("sysTextOffline");
			fieldNames.add("positionHAlign");
			fieldNames.add("positionVAlign");
		}
		return fieldNames;
	}

	/**
	 * 应用js里面的值到对应的form对象
	 */
	@SuppressWarnings("unchecked")
	private void applyJsValues(Object origFloatNewChatIconForm, Class cls,List<String> fieldNames) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, InstantiationException, NoSuchMethodException {
		// Each bean property named with a "float" prefix, or listed in fieldNames, is read from
		// the page with getValue under the same name.
		PropertyDescriptor[] propertyDescriptors = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(cls);
		for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
			String propertyName = propertyDescriptor.getName();
			if(propertyName.startsWith("float") || (fieldNames != null && fieldNames.contains(propertyName))){
				Object object = browser.evaluate("return getValue('"+propertyName+"')");
				//自动转换为空值
				if(object instanceof String){
					object = StringUtils.trimToNull(((String)object));
				}
				//转换为属性类型
				Class javaType = propertyDescriptor.getReadMethod().getReturnType();
				// Non-null values are converted to the property type: String properties get
				// toString, and other types are built through a String constructor, e.g. "12" for
				// an Integer property. Null is written as-is and clears the property.
				if(object != null && !object.getClass().equals(javaType.getClass())){
					if(String.class.equals(javaType)){
						propertyDescriptor.getWriteMethod().invoke(origFloatNewChatIconForm, object.toString());
					}else{
						propertyDescriptor.getWriteMethod().invoke(origFloatNewChatIconForm, javaType.getConstructor(String.class).newInstance(object.toString()));
					}
				}else{
					propertyDescriptor.getWriteMethod().invoke(origFloatNewChatIconForm, object);
				}
			}
		}
	}

	/**
	 * Having no selected item or stored config counts as changed. Otherwise the phone URL and
	 * phone type of the stored config are compared with this popup's copy.
	 */
	private boolean isSameMobileCfg(){
		//比较手机代码设置是否变化
		Composite parent = getCodeShell().getSelectedCodeItem();
		if(parent == null){
			return false;
		}
		
		Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)parent.getData("value");
		if(basicCfgForm == null){
			return false;
		}
		Gc2MobileCfgForm origMobileCfg = basicCfgForm.getMobileCfg();
		if(cn.jalsavel.utils.StringUtils.isEquals(origMobileCfg.getPhoneUrl(), mobileCfg.getPhoneUrl()) 
				&& NumberUtils.isEqualsInt(origMobileCfg.getFloatPhoneType(), mobileCfg.getFloatPhoneType())){
			return true;
		}
		return false;
	}
	
	/**
	 * 收集改变的语言版本数据
	 */
	private List<Gc2MobileLangCfgForm> collectChangedLangs(){
		Composite parent = getCodeShell().getSelectedCodeItem();
		// Only languages that appear both in the combo and in the item's stored "phonelangs" list
		// are compared; a language missing from that list is never sent.
		List<Gc2MobileLangCfgForm> origLangCfgs = (List<Gc2MobileLangCfgForm>)parent.getData("phonelangs");
		List<Gc2MobileLangCfgForm> changedLangs = new ArrayList<Gc2MobileLangCfgForm>();
		List<String> fieldNames = getFloatFieldNames();
		for (int i = 0; i < languageCombo.getItemCount(); i++) {
			String langaugeType = (String)languageCombo.getData(i+"");
			if(langaugeType == null)continue;
			Gc2MobileLangCfgForm langCfgForm = (Gc2MobileLangCfgForm)languageCombo.getData(langaugeType);
			if(langCfgForm == null)continue;
			for (Gc2MobileLangCfgForm origLangCfgForm : origLangCfgs) {
				if(origLangCfgForm.getLanguageType().equals(langCfgForm.getLanguageType())){
					Gc2FloatNewChatIconForm floatIconForm = langCfgForm.getFloatNewChatIconForm();
					// Both the language config's float-prefixed fields and the icon form's
					// float-prefixed and listed fields are compared; a change in either marks the
					// language as changed.
					boolean floatIconChange = isFloatChanged(floatIconForm,origLangCfgForm.getFloatNewChatIconForm(),fieldNames);
					if(!isFloatChanged(langCfgForm,origLangCfgForm,null) && !floatIconChange){
						continue;
					}
					//版本改变了
					floatIconForm.setPositionType(-1);	//positionType 这个字段固定不变为-1
					changedLangs.add(langCfgForm);
					break;
				}
			}
		}
		return changedLangs;
	}

	/**
	 * 比较两个对象的浮动图标设置字段值是否存在改变
	 */
	public boolean isFloatChanged(Object origO,Object o2,List<String> fieldNames){
		// A missing object on either side counts as a change. The same object, or objects that are
		// equal, count as unchanged.
		if(origO == null || o2 == null)return true;
		if(origO == o2)return false;
		if(origO.equals(o2))return false;
		BeanUtilsBean bub = BeanUtilsBean.getInstance();
		PropertyUtilsBean propertyUtils = bub.getPropertyUtils();
		PropertyDescriptor[] propertyDescriptors = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(origO.getClass());
		for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
			String propertyName = propertyDescriptor.getName();
			if(propertyName.startsWith("float") || (fieldNames != null && fieldNames.contains(propertyName))){
				try {
					PropertyDescriptor byO2 = propertyUtils.getPropertyDescriptor(o2,propertyName);
					// A property that cannot be read on o2 throws an exception that is swallowed,
					// so that property counts as unchanged.
					if(!KSUtil.eq(propertyDescriptor.getReadMethod().invoke(origO), byO2.getReadMethod().invoke(o2)))return true;
				} catch (Exception e) {e.fillInStackTrace();};
			}
		}
		return false;
	}

	@Override
	public boolean saveOrUpate() {
		try {
			// Pulls the current page values first. A validation failure returns false and leaves
			// the popup open.
			applyFormValues();
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			return false;
		}

		final List<Gc2MobileLangCfgForm> changedLangs = collectChangedLangs();
		// When no language changed and the phone settings match, the popup closes without a server
		// call.
		if(changedLangs.size() <= 0 && isSameMobileCfg()){
			close();
			return true;
		}
		Map parameters = new HashMap();
		parameters.put("floatPhoneType", mobileCfg.getFloatPhoneType());
		parameters.put("phoneUrl", mobileCfg.getPhoneUrl());
		parameters.put("codeId", mobileCfg.getCodeId());
		if(changedLangs.size() > 0){
			// Only the changed language configs are sent, as a JSON array under "codes".
			parameters.put("codes", JSONArray.fromObject(changedLangs).toString());
		}
		
		getCodeCtrl().updatePhoneCfg(parameters,GcConstant.PhoneGCAction.setFloatNew,PhoneMovingIcon.this,new KsCommCommandImpl(this) {

			@Override
			public void onSuccess(Object response) {
				//保存后更新代码组列表的语言版本集合
				Composite parent = PhoneMovingIcon.this.getCodeShell().getSelectedCodeItem();
				if(parent == null){
					return;
				}
					
				if(changedLangs.size() > 0){
					List<Gc2MobileLangCfgForm> origLangCfgs = (List<Gc2MobileLangCfgForm>)parent.getData("phonelangs");
					for (Gc2MobileLangCfgForm langCfgForm2 : changedLangs) {
						for (Gc2MobileLangCfgForm gc2MobileLangCfgForm2 : origLangCfgs) {
							if(gc2MobileLangCfgForm2.getLanguageType().equals(langCfgForm2.getLanguageType())){
								// The stored entry is swapped for the saved one, so replaced
								// entries move to the end of the list. The loop breaks right away
								// so it does not keep iterating a list it has just changed.
								origLangCfgs.remove(gc2MobileLangCfgForm2);	//删除之
								origLangCfgs.add(langCfgForm2);
								break;
							}
						}
					}
					parent.setData("phonelangs", origLangCfgs);
				}
				
				//设置下面的参数到代码组列表
				Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm)parent.getData("value");
				if(basicCfgForm == null){
					return;
				}
				Gc2MobileCfgForm origMobileCfg = basicCfgForm.getMobileCfg();
				// The saved phone settings are copied into the item's stored config, which
				// isSameMobileCfg uses next time.
				origMobileCfg.setPhoneUrl(mobileCfg.getPhoneUrl());
				origMobileCfg.setFloatPhoneType(mobileCfg.getFloatPhoneType());
				
				PhoneMovingIcon.this.close();
			}
		});
		
		// Returns true once the request is sent, before onSuccess runs; the popup closes only in
		// onSuccess.
		return true;
	}
	
	@Override
	public String getValidationError() {
		return null;
	}

}
