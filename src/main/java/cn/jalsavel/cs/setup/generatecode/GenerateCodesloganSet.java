/*
 * Edits two HTML chat-window ad messages per language for the code item selected in the code
 * shell. fillContent builds both editors and calls refreshContent, which updates the navigation
 * bar and runs initData. initData fetches the ad forms and stores each one in languageCombo's data
 * under its language type. reset shows the selected language's form in the editors, first writing
 * the editors' text back into the previously shown form. saveOrUpate flushes the editors, collects
 * every stored form and sends them in one update whose callback closes the dialog.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.history.HtmlEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2ChatWinAdSetForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class GenerateCodesloganSet extends GenerateCodePopup implements SetData {

	private HtmlEditor adEditor1;
	private HtmlEditor adEditor2;
	/**
	 * Form whose messages are currently in the editors; reset compares it by identity to tell
	 * whether the selection really changed.
	 */
	private Gc2ChatWinAdSetForm currentAdForm;
	
	public GenerateCodesloganSet(Shell shell) {
		super(shell);
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		// 设置界面
		shell.setText(Messages.code_sloganset);
		// 设置大小
		shell.setSize(720, 570);
		this.languageSelectable = true;
	}
	
	@Override
	public void fillContent(Composite parent) {

		setCompactTitle(Messages.code_sloganset);
		createTitleBar(parent);
		createPromptBar(parent, Messages.code_slogandesign,PreviewKeys.GC_WINDOW_SLOGAN.toString());
		//内容区
		Composite contentAre = new Composite(parent, SWT.NONE);
		contentAre.setBackground(swtResources.getColor(R.color_white));
		contentAre.setBackgroundMode(SWT.INHERIT_FORCE);
		contentAre.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 10;
		gridLayout.marginRight = 20;
		contentAre.setLayout(gridLayout);
		
		//对话广告1
		createSectionHeader(contentAre, Messages.code_dialoguead1);
		adEditor1 = createHtmlEditor(contentAre);
				
		//对话广告2
		createSectionHeader(contentAre, Messages.code_dialoguead2);
		adEditor2 = createHtmlEditor(contentAre);
		
		// Runs after both editors exist, so the reset triggered by the query result has editors to
		// fill.
		refreshContent();
	}
	
	/**
	 * 创建HTML编辑器
	 */
	private HtmlEditor createHtmlEditor(Composite parent) {
		
		Composite adAre = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1,false);
		gridLayout.marginLeft = 25;
		adAre.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 580;
		adAre.setLayoutData(gridData);
		return new HtmlEditor(adAre);
	}
	
	@Override
	public void initData() {

		try {
			
			//加载配置项
			Composite basicCfgComp = getCodeShell().getSelectedCodeItem();
			if(basicCfgComp == null) {
				KSPromptDialog.showMessage(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			// The basic config form is attached to the selected item composite under the key
			// "value".
			final Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm) basicCfgComp.getData("value");
			if(basicCfgForm == null) {
				KSPromptDialog.showMessage(getFrameShell(),Messages.err_gc_noinitdata,true);
				return;
			}
			
			//请求服务器数据
			getCodeCtrl().queryChatWinAds(new KsCommCommandImpl(this){
				
				@Override
				@SuppressWarnings("unchecked")
				public void onResult(Object response) {
					
					List<Gc2ChatWinAdSetForm> listForm = (List<Gc2ChatWinAdSetForm>) response;
					if(listForm == null) {
						KSPromptDialog.showMessage(GenerateCodesloganSet.this.getFrameShell(),Messages.err_gc_noinitdata,true);
						return;
					}
					// The combo data holds two mappings: the item index as a string ("0", "1",
					// ...) to a language type, and that language type to its ad form. For example,
					// "0" maps to a type whose matching form is then stored under the type itself.
					for (int i=0; i<languageCombo.getItemCount(); i++) {
						
						String languageType = (String) languageCombo.getData(i + "");
						if(languageType == null) continue;
						boolean find = false;
						for (Gc2ChatWinAdSetForm form : listForm) {
							if(languageType.equals(form.getLanguageType())) {
								languageCombo.setData(languageType, form);
								find = true;
								break;
							}
						}
						if(!find) {
							SWTUtil.removeComboItem(languageCombo, i);
							// 移除后重新检查同一位置
							i--;
						}
					}
					// initData can run many times (from refreshContent and from reset), so the
					// "hasInit" flag ensures the selection listener is added only once.
					if((Boolean)languageCombo.getData("hasInit") == null) {
						languageCombo.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								GenerateCodesloganSet.this.reset();
							}
						});
						languageCombo.setData("hasInit", true);
					}
					//刷新
					GenerateCodesloganSet.this.reset();
				}
				
			});
			
		} catch (Exception e) {
			PrintInfoUtil.print(e);
			KSPromptDialog.showException(getFrameShell(),e,true);
		}
	}

	@Override
	public void reset() {
		// Uses the same index-string key that initData reads, so it yields null when that index
		// has no language type and the method stops.
		String languageType = (String) languageCombo.getData(languageCombo.getSelectionIndex() + "");
		if(languageType == null) return;
		Gc2ChatWinAdSetForm adForm = (Gc2ChatWinAdSetForm) languageCombo.getData(languageType);
		if(adForm == null) {
			// No form stored yet for this language, so the data is queried again; the query
			// callback calls reset once the forms are in place.
			initData();
			return;
		}
		if(adForm != null && currentAdForm == adForm) {
			return ;
		}
		// Saving before switching keeps the text typed for the previous language in that
		// language's form object.
		if(currentAdForm != null && adForm != currentAdForm) {
			//保存表单数据
			saveCurrentForm();
		}
		if(adEditor1 != null) {
			adEditor1.setContent(adForm.getAdMsg1());
		}
		if(adEditor2 != null) {
			adEditor2.setContent(adForm.getAdMsg2());
		}
		// Recording the shown form makes a repeat reset for the same language return early.
		currentAdForm = adForm;
	}
	
	

	@Override
	public boolean saveOrUpate() {
		
		// Flushes the editors into the shown form first; otherwise the latest edits to it would
		// not be sent.
		saveCurrentForm();
		List<Gc2ChatWinAdSetForm> listForm = new ArrayList<Gc2ChatWinAdSetForm>();
		//添加到广告数据列表中
		for (int i = 0; i < languageCombo.getItemCount(); i++) {
			String languageType = (String) languageCombo.getData(i+"");
			if(languageType == null) continue;
			Gc2ChatWinAdSetForm adForm = (Gc2ChatWinAdSetForm) languageCombo.getData(languageType);
			if(adForm != null) {
				listForm.add(adForm);
			}
		}
		// With no stored forms, nothing is sent and the dialog stays open, though true is still
		// returned.
		if(listForm.size() > 0) {
			//保存广告数据
			getCodeCtrl().updateChatWinAds(GcConstant.ChatADAction.ADmsg,listForm,this,new KsCommCommandImpl(this){
				@Override
				public void onResult(Object response) {
					// The dialog closes only once the update reports a result.
					GenerateCodesloganSet.this.close();
				}
			});
		}
		return true;
	}

	/**
	 * 保存当前表单数据
	 */
	private void saveCurrentForm() {
		
		if(currentAdForm == null) {
			currentAdForm = new Gc2ChatWinAdSetForm();
		}
		if(adEditor1 != null) {
			currentAdForm.setAdMsg1(adEditor1.getContent());
		}
		if(adEditor2 != null) {
			currentAdForm.setAdMsg2(adEditor2.getContent());
		}
	}
	
	public void refreshContent() {
		//更新导航栏
		Composite basicCfgComp = getCodeShell().getSelectedCodeItem();
		if(basicCfgComp != null) {
			final Gc2BasicCfgForm basicCfgForm = (Gc2BasicCfgForm) basicCfgComp.getData("value");
			if(basicCfgForm != null) {
				updateNavigation(new String[] {basicCfgForm.getCodeName(), Messages.bar_chatwindow, Messages.code_sloganset});
			}
		}
		initData();
	}

	@Override
	public String getValidationError() {
		// Returning null reports no validation error, so saving is never blocked here.
		return null;
	}
}
