/*
 * Builds the free-phone page of the chat-window setup and keeps one site's CwSiteCfgForm in step
 * with its controls. When the memory service reports the AF_FC_MIN key, the page shows only a
 * clickable link. Otherwise it shows a URL field and three radio options for the connection type,
 * each backed by a page in a StackLayout. initData loads cfgForm for the selected site, loadData
 * shows the page matching cwFcConnType and fills named controls from the bean, and onDataChanged
 * copies the controls back into cfgForm. The group and server pages are built on first selection
 * and reload their link lists through ctrl on every selection; the shared buttons act on whichever
 * of the two radios is selected.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.validate.KSValidateUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.cw.CwSiteCfgForm;
import cn.jalsavel.web.form.managecenter.McFreePhoneCsLinkForm;
import cn.jalsavel.web.form.managecenter.McFreePhoneGroupLinkForm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

//免费电话
public class ChatFreePhone extends PublicChatWindow{
	
	//免费点话设置
	private CwSiteCfgForm cfgForm;
	
	//免费电话URL
	private Text urlText;
	//选项按钮:接待方式
	private Button answerButton;
	/**
	 * Radio for connection type 1; while it is selected, the add, modify, select and delete
	 * buttons act on groupTable.
	 */
	private Button groupingButton;
	/**
	 * Radio for connection type 2; while it is selected, the same buttons act on serverTable.
	 */
	private Button serverButton;
	
	/**
	 * Holds one page per option, created by createOptionButton; stackLayout shows only the page
	 * that onOptionSelected sets as topControl. Both are used only on the settings-form branch of
	 * buildLayout.
	 */
	private Composite optionStack;
	private StackLayout stackLayout; 
	
	/** 免费电话 **/
	private Composite phonePanel;
	//免费点话服务:企业服务器列表
	private KSTable serverTable;
	//免费点话服务:总机分组列表
	private KSTable groupTable;
	//免费电话用户编辑框
	private ChatCustomerEdite customerEditor;
	//免费点话分组编辑器
	private ChatGroupingEdite groupingEditor;

	public ChatFreePhone(Composite parent) {
		super(parent);
	}

	/**
	 * Fills phonePanel with the banner and then one of two bodies, picked once here: the promo
	 * link or the settings form. Widgets that are not built stay null on the other branch, which
	 * is why onSetup and getValidationError check for null.
	 */
	@Override
	public void buildLayout(Composite parent) {
		stackLayout = new StackLayout();
		phonePanel = new Composite(parent, SWT.NONE);
		GridLayout grLayout = frameUtil.createLayout(1);
		phonePanel.setLayout(grLayout);
		
		createBanner(phonePanel, Messages.chat_phoneset, Messages.chat_phonetitle, R.chat_phone, Messages.chat_phoneseat, PreviewKeys.CW_JMSZ_FREECALL.toString());
		
		frameUtil.createSpannedLabel(phonePanel, 1, 10);
		
		LocalMemoryService memService = LocalSourceCtrl.getInstance().getMemoryService();
		// True when isVisitorBlocked returns true for the AF_FC_MIN service name; this selects the
		// promo-link body instead of the form.
		boolean isFcOpen = memService.isVisitorBlocked(IncrementServices.AF_FC_MIN.name());
		// Read once here and captured by the click listener, so a later privilege change shows up
		// only after the page is built again.
		boolean hasFcMinPriv = memService.hasPrivilege(Privileges.RE_FC_MIN.name());
		if(isFcOpen){
			// On this branch the inherited toggle is hidden, but onDataChanged still reads its
			// "value" data.
			filterLabel.setEnabled(true);
			filterLabel.setVisible(false);
			
			Composite comp = new Composite(phonePanel, SWT.NONE);
			final Image image = swtResources.getImage(R.chat_freephneIcon);
			GridData gridData = new GridData(GridData.CENTER, GridData.FILL, true, false);
			// A temporary GC measures the bold size-16 text so the size hints can be set before
			// any paint. It is disposed at once because each GC holds a native resource.
			GC gc = new GC(comp);
			
			final String extManText = Messages.chat_extman;
			gc.setFont(swtResources.getBoldFont(FontResources.f16));
			final Point extPt = gc.textExtent(extManText);
			gc.dispose();
			gridData.verticalIndent = 170;
			// The width matches what the paint listener draws: a 100 px text and a 32 px icon give
			// 100 + 32 + 10 = 142. The extra 10 equals the listener's hgap.
			gridData.widthHint = extPt.x + image.getBounds().width + 10;
			// The height follows the image only, and the text is centred inside it.
			gridData.heightHint = image.getBounds().height;
			comp.setLayoutData(gridData);
			comp.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					Widget comp = e.widget;
					if(comp instanceof Composite){
						Rectangle bounds = ((Composite)comp).getClientArea();
						int offset = 0, hgap = 10;
						if(image != null){
							// Centres the icon vertically. For example, a client height of 40 and
							// an image height of 32 give offy = 4.
							int offy = (bounds.height - image.getBounds().height)/2;
							gc.drawImage(image, offset, offy);
							// The text starts after the icon plus the 10 px gap that the width
							// hint already counts.
							offset += image.getBounds().width + hgap;
						}
						Color foreground = gc.getForeground();
						Font oldFont = gc.getFont();
						gc.setForeground(swtResources.getColor(R.color_blue14));
						gc.setFont(swtResources.getBoldFont(FontResources.f16));
						Point pt = gc.textExtent(extManText);
						int offy = (bounds.height - pt.y)/2;
						gc.drawString(extManText, offset, offy, true);
						// Draws an underline on the last pixel row of the text so it looks like a
						// link.
						gc.drawLine(offset, offy + pt.y - 1, offset + pt.x, offy + pt.y - 1);
						// Puts back the event GC's original colour and font after drawing.
						gc.setForeground(foreground);
						gc.setFont(oldFont);
					}
				}});
			comp.addMouseTrackListener(new MouseTrackListener() {
				@Override
				public void mouseHover(MouseEvent e) {}
				@Override
				public void mouseExit(MouseEvent e) {
					// Clears the hand cursor set in mouseEnter.
					Composite comp = (Composite) e.widget;
					comp.setCursor(null);
				}
				@Override
				public void mouseEnter(MouseEvent e) {
					Composite comp = (Composite) e.widget;
					comp.setCursor(swtResources.getCursor(KS.HAND));
				}});
			
			comp.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					// Without the RE_FC_MIN privilege, a click only shows error 1301 and never
					// reaches MainCtrl.
					if(!hasFcMinPriv){
						KSPromptDialog.showError(getParentShell(), Messages.getErrString("1301"));
						return;
					}
					Composite widget = (Composite) e.widget;
					MainCtrl.getInstance().openFreePhone(widget);
				}
			});
		}else{
			//添加电话类型
			createTitleLabel(phonePanel, Messages.chat_phonestype);
			// This row has three columns; the tips label below spans all three, so the radios sit
			// together on one line under it.
			Composite optionPanel = new Composite(phonePanel, SWT.NONE);
			GridLayout gl2 = new GridLayout(3, false);
			gl2.marginLeft = 40;
			optionPanel.setLayout(gl2);
			optionPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			//添加电话链接
			createTitleLabel(phonePanel, Messages.chat_switcphoneurl);
			// Bound by the name "cwFcUrl", so fillControls and collectFormData match it to the
			// cfgForm property with the same name.
			urlText = createUrlField(phonePanel);
			setControlName(urlText, "cwFcUrl");
			// Created after the URL row, so the option pages appear below it even though the
			// radios sit above it.
			optionStack = new Composite(phonePanel, SWT.NONE);
			optionStack.setLayoutData(new GridData(GridData.FILL_BOTH));
			optionStack.setLayout(stackLayout);
			
			// Added to optionPanel, which already exists, so it appears above the radios even
			// though it is created after the URL field.
			Label tipsLabel = projectGuiUtil.createLabel(optionPanel, SWT.NONE, Messages.chat_phonestypeti);
			GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
			gridData2.horizontalSpan = 3;
			tipsLabel.setLayoutData(gridData2);
			tipsLabel.setForeground(swtResources.getColor(R.color_gray72));
			
			// All three radio buttons bind the field "cwFcConnType". Their values "0", "1" and "2"
			// must match the cases in loadData's switch.
			answerButton = createOptionButton(optionPanel, optionStack, Messages.chat_switanswer);
			setControlName(answerButton, "cwFcConnType");
			setControlValue(answerButton, KSUtil.getString(0));
			
			groupingButton = createOptionButton(optionPanel, optionStack, Messages.chat_totalgrouping);
			setControlName(groupingButton, "cwFcConnType");
			setControlValue(groupingButton, KSUtil.getString(1));
			
			serverButton = createOptionButton(optionPanel, optionStack, Messages.chat_totalserver);
			setControlName(serverButton, "cwFcConnType");
			setControlValue(serverButton, KSUtil.getString(2));
			
			createDefaultButton(phonePanel);
		}
		
		addChangeListener(phonePanel);
		
		// Drops every listener sourceSiteCombo holds for SWT.Modify before addSelectionListeners
		// attaches its own, so a click runs only this class's save-then-reload handler.
		SWTUtil.removeListener(sourceSiteCombo, SWT.Modify, sourceSiteCombo.getListeners(SWT.Modify));
		// Runs after all controls exist. On the promo branch the radios are null, so only
		// sourceSiteCombo gets the listener.
		onSetup();
	}

	/**
	 * Each option owns one page composite inside the stack, stored under componentKey.
	 * onOptionSelected reads it back from there to show that page.
	 */
	private Button createOptionButton(Composite parent, Composite stackParent, final String text){
		final Button option = projectGuiUtil.createButton(parent, SWT.RADIO, text, null);
		if(stackParent != null){
			// Pages start empty. The group and server pages get their tables the first time
			// onOptionSelected shows them.
			Composite comp = new Composite(stackParent, SWT.NONE);
			comp.setLayout(frameUtil.createLayout(1));
			option.setData(componentKey, comp);
		}
		return option;
	}
	
	/**
	 * Builds a three-column row indented 40 px, like the option row, with a right-aligned label
	 * and a 300 by 15 px text field, and returns the field.
	 */
	private Text createUrlField(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl2 = new GridLayout(3, false);
		gl2.marginLeft = 40;
		composite.setLayout(gl2);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		projectGuiUtil.createRightLabel(composite, Messages.chat_freephoneurl + "：");
		GridData gd = new GridData();
		gd.heightHint = 15;
		gd.widthHint = 300;
		Text txt = projectGuiUtil.createText(composite, SWT.BORDER, 100, null);
		txt.setLayoutData(gd);
		return txt;
	}
	
	@Override
	protected void onSetup(){
		// One listener serves all four widgets and tells them apart by identity, not by type.
		SelectionAdapter selectionlistener = new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				Widget w = e.widget;
				if(w == answerButton){
					onOptionSelected((Button)w);
				}else if(w == groupingButton){
					onOptionSelected((Button)w);
				}else if(w == serverButton){
					onOptionSelected((Button)w);
				}else if(w == sourceSiteCombo){
					// onDataChanged writes the current controls into the old site's cfgForm, and
					// initData then replaces that object with the newly selected site's form.
					onDataChanged();
					initData();//保存后，重新初始化数据
				}
			}};
			
		// These checks matter only on the promo branch, where the radios were never created.
		if(answerButton != null)answerButton.addSelectionListener(selectionlistener);
		if(groupingButton != null)groupingButton.addSelectionListener(selectionlistener);
		if(serverButton != null)serverButton.addSelectionListener(selectionlistener);
		if(sourceSiteCombo != null)sourceSiteCombo.addSelectionListener(selectionlistener);
	}
	

	/**
	 * Shows the page owned by option. A null option, as on the promo branch, returns at once, so
	 * loadData is harmless there.
	 */
	private void onOptionSelected(final Button option) {
		if(option == null)return;
		Composite comp = (Composite) option.getData(componentKey);
		if(answerButton == option){
			// The answer page has no content of its own; it only needs a layout pass before it is
			// shown.
			comp.layout();
		}else if(groupingButton == option){
			Control[] controls = comp.getChildren();
			// An empty page means it has not been built yet, so each table is created once. Its
			// list is still reloaded on every selection.
			if(controls == null || controls.length < 1){
				buildGroupPanel(comp);
			}
			loadGroupLinks();//加载总机分组列表
			comp.layout();
		}else if(serverButton == option){
			Control[] controls = comp.getChildren();
			if(controls == null || controls.length < 1){
				buildServerPanel(comp);
			}
			loadServerLinks();//加载在线客服成员列表
			comp.layout();
		}
		
		// StackLayout changes its visible page only after the parent's layout() runs, so both
		// steps are needed.
		stackLayout.topControl = comp;
		optionStack.layout();
	}
	
	/**
	 * Asks ctrl for the selected site's server links and refills serverTable in onSuccess.
	 * serverTable must already exist, which onOptionSelected ensures by building the panel first.
	 */
	public void loadServerLinks(){
		ctrl.loadGroupData("nv_cw_commCfg_queryFcCsLink", getSelectedSiteId(), new KsCommCommandImpl(getParentShell()){
			@Override
			public void onSuccess(Object obj){
				List<McFreePhoneCsLinkForm> formList = (List<McFreePhoneCsLinkForm>)obj;
				fillServerTable(formList);
			}});
	}
	
	/**
	 * Same flow as loadServerLinks, using the group-link command and groupTable.
	 */
	public void loadGroupLinks(){
		ctrl.loadGroupData("nv_cw_commCfg_queryFcGpLink", getSelectedSiteId(), new KsCommCommandImpl(getParentShell()){
			@Override
			public void onSuccess(Object obj){
				List<McFreePhoneGroupLinkForm> formList = (List<McFreePhoneGroupLinkForm>)obj;
				fillGroupTable(formList);
			}});
	}

	/**
	 * Lays out the table, which fills the left cell, beside a 110 px button column. The five
	 * button labels are the same Messages strings that onButtonClick compares against.
	 */
	private void buildServerPanel(Composite parent) {
		createTitleLabel(parent, Messages.chat_totalserver);
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl2 = new GridLayout(2, false);
		gl2.marginLeft = 40;
		panel.setLayout(gl2);
		
		Composite tablePanel = new Composite(panel, SWT.NONE);
		tablePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		tablePanel.setLayout(new FillLayout());
		serverTable = new KSTable(tablePanel, SWT.BORDER);
		serverTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		serverTable.setRowHeight(28);

		// Seven columns, in the same order as the cells that fillServerTable adds per row.
		KSColumn numberColumn = new KSColumn(serverTable, 0, Messages.base_autosn);
		numberColumn.setWidth(50);
		
		KSColumn loginnameColumn = new KSColumn(serverTable, 0, Messages.base_loginname);
		loginnameColumn.setWidth(70);
		
		KSColumn usernameColumn = new KSColumn(serverTable, 0, Messages.chat_servername);
		usernameColumn.setWidth(70);
		
		KSColumn nicknameColumn = new KSColumn(serverTable, 0, Messages.base_nickname);
		nicknameColumn.setWidth(70);
		
		KSColumn deptColumn = new KSColumn(serverTable, 0, Messages.auto_department);
		deptColumn.setWidth(70);

		KSColumn urlColumn = new KSColumn(serverTable, 0, Messages.chat_phoneurl);
		urlColumn.setWidth(80);
		
		KSColumn remarkColumn = new KSColumn(serverTable, 0, Messages.card_remark);
		remarkColumn.setWidth(80);
		
		serverTable.pack();

		Composite group = new Composite(panel, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 110;
		group.setLayoutData(gridData);
		
		createArrowButton(group, Messages.base_add);
		createArrowButton(group, Messages.base_modify);
		createArrowButton(group, Messages.base_selectall);
		createArrowButton(group, Messages.base_selectnone);
		createArrowButton(group, Messages.base_del);
	}
	
	/**
	 * Same structure as buildServerPanel with four columns. The URL column takes the width the
	 * fixed columns leave.
	 */
	private void buildGroupPanel(Composite parent) {
		createTitleLabel(parent, Messages.chat_totalgrouping);
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl2 = new GridLayout(2, false);
		gl2.marginLeft = 40;
		panel.setLayout(gl2);
		
		Composite tablePanel = new Composite(panel, SWT.NONE);
		tablePanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		tablePanel.setLayout(new FillLayout());
		groupTable = new KSTable(tablePanel, SWT.BORDER);
		groupTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		groupTable.setRowHeight(28);

		KSColumn numberColumn = new KSColumn(groupTable, 0, Messages.base_autosn);
		numberColumn.setWidth(50);
		
		KSColumn groupingNameColumn = new KSColumn(groupTable, 0, Messages.chat_groupingname);
		groupingNameColumn.setWidth(120);
		
		KSColumn urlColumn = new KSColumn(groupTable, 0, Messages.chat_groupinphoneurl);
		// Has no width of its own and takes the remaining width.
		urlColumn.setGrabHorizontal(true);
		
		KSColumn remarkColumn = new KSColumn(groupTable, 0, Messages.card_remark);
		remarkColumn.setWidth(80);
		
		groupTable.pack();

		Composite group = new Composite(panel, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 110;
		group.setLayoutData(gridData);
		
		createArrowButton(group, Messages.base_add);
		createArrowButton(group, Messages.base_modify);
		createArrowButton(group, Messages.base_selectall);
		createArrowButton(group, Messages.base_selectnone);
		createArrowButton(group, Messages.base_del);
	}
	
	
	/**
	 * Dispatches on the button text. Every action except base_default checks which radio is
	 * selected, so with the answer option selected those buttons do nothing.
	 */
	@Override
	protected void onButtonClick(String text) {
		if(Messages.base_default.equals(text)){
			ctrl.getDefaultSiteCfgForm(getSelectedSiteId(), new KsCommCommandImpl(getParentShell()){
				@Override
				public void onSuccess(Object obj){
					// cfgForm is null when the last load failed; the defaults are then dropped.
					if(cfgForm == null)return;
					CwSiteCfgForm tempForm = (CwSiteCfgForm) obj;
					// Only the three free-phone fields are replaced, so the rest of the site
					// settings keep their current values.
					cfgForm.setCwFcConnType(tempForm.getCwFcConnType());
					cfgForm.setCwFcEnabled(tempForm.getCwFcEnabled());
					cfgForm.setCwFcUrl(tempForm.getCwFcUrl());
					loadData();
					markChanged();
				}});
		}else if(Messages.base_add.equals(text)){
			// A new link form gets only the selected site id before the editor opens.
			if(groupingButton.getSelection()){//新增分组
				McFreePhoneGroupLinkForm form = new McFreePhoneGroupLinkForm();
				form.setSiteId(getSelectedSiteId());
				openGroupingEditor(form);
			}else if(serverButton.getSelection()){//新增企业在线客服成员
				McFreePhoneCsLinkForm form = new McFreePhoneCsLinkForm();
				form.setSiteId(getSelectedSiteId());
				openCustomerEditor(form);
			}
		}else if(Messages.base_modify.equals(text)){
			if(groupingButton.getSelection()){//编辑分组
				// Modify acts on the highlighted row, while delete acts on the checked rows.
				Object data = getSelectedItemData(groupTable);
				if(data == null || !(data instanceof McFreePhoneGroupLinkForm)){
					KSPromptDialog.openNoSelectionDialog(getParentShell());
				}else{
					openGroupingEditor((McFreePhoneGroupLinkForm)data);
				}
			}else if(serverButton.getSelection()){//编辑企业在线客服成员
				Object data = getSelectedItemData(serverTable);
				if(data == null || !(data instanceof McFreePhoneCsLinkForm)){
					KSPromptDialog.openNoSelectionDialog(getParentShell());
				}else{
					openCustomerEditor((McFreePhoneCsLinkForm)data);
				}
			}
		}else if(Messages.base_selectall.equals(text)){
			if(groupingButton.getSelection()){//分组列表选择全选
				groupTable.setAllChecked(true);
			}else if(serverButton.getSelection()){//在线客服选择全选
				serverTable.setAllChecked(true);
			}
		}else if(Messages.base_selectnone.equals(text)){
			if(groupingButton.getSelection()){//分组列表选择全不选
				groupTable.setAllChecked(false);
			}else if(serverButton.getSelection()){//在线客服选择全不选
				serverTable.setAllChecked(false);
			}
		}else if(Messages.base_del.equals(text)){
			if(groupingButton.getSelection()){//删除分组列表选中项
				// Joins the "id" values of all checked rows into one string for a single delete
				// request.
				String deleteIds = collectSelectedValues(groupTable, "id");
				if(KSUtil.isEmpty(deleteIds)){
					KSPromptDialog.openNoSelectionDialog(getParentShell());
				}else{
					ctrl.deleteData("nv_cw_commCfg_deleteFcGpLink", deleteIds, new KsCommCommandImpl(getParentShell()){
						@Override
						public void onSuccess(Object obj){
							// Reloads the list once the server confirms, so the deleted rows
							// disappear.
							loadGroupLinks();//重新加载数据
						}});
				}
			}else if(serverButton.getSelection()){//删除在线客服列表选中项
				String deleteIds = collectSelectedValues(serverTable, "id");
				PrintInfoUtil.print("要删除的ids:" + deleteIds);
				// Both an empty result and the literal text "null" count as no selection.
				if(StringUtils.isEmpty(deleteIds) || "null".equals(deleteIds)){
					KSPromptDialog.openNoSelectionDialog(getParentShell());
				}else{
					ctrl.deleteData("nv_cw_commCfg_deleteFcCsLink", deleteIds, new KsCommCommandImpl(getParentShell()){
						@Override
						public void onSuccess(Object obj){
							loadServerLinks();//重新加载数据
						}});
				}
			}
		}
	}
	
	/**
	 * Reuses the open editor. A new one, holding defaultForm, is built only when none exists or
	 * the last one was closed, so defaultForm is not used while an editor is still open.
	 */
	private void openCustomerEditor(McFreePhoneCsLinkForm defaultForm){
		if(customerEditor == null || customerEditor.isClose()){
			customerEditor = new ChatCustomerEdite(this, ctrl, defaultForm);
		}
		customerEditor.open();
	}
	
	private void openGroupingEditor(McFreePhoneGroupLinkForm defaultForm){
		if(groupingEditor == null || groupingEditor.isClose()){
			groupingEditor = new ChatGroupingEdite(this, ctrl, defaultForm);
		}
		groupingEditor.open();
	}
	
	/**
	 * Clears the table first, so a null list leaves it empty rather than stale.
	 */
	private void fillGroupTable(List<McFreePhoneGroupLinkForm> formList){
		groupTable.clearItems();
		if(formList == null)return;
		int i = 1;
		PrintInfoUtil.print("总机+分组列表:" + formList.size());
		for(McFreePhoneGroupLinkForm form : formList){
			KsTableItem item = new KsTableItem(groupTable, SWT.NONE);
			// Stores the form under "value", the key that getSelectedItemData and
			// collectSelectedValues read back.
			item.setData("value", form);
			// Row number, counting from 1, in the first column.
			new KsTableItemCell(item, 32, " " + i);
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getGroupName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getUrl()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getRemark()));
			i++;
		}
		groupTable.pack();
		groupTable.redraw();
	}
	
	/**
	 * Same flow as fillGroupTable, with seven cells per row matching the server columns.
	 */
	private void fillServerTable(List<McFreePhoneCsLinkForm> formList){
		serverTable.clearItems();
		if(formList == null)return;
		int i = 1;
		for(McFreePhoneCsLinkForm form : formList){
			KsTableItem item = new KsTableItem(serverTable, SWT.NONE);
			item.setData("value", form);
			new KsTableItemCell(item, 32, " " + i);
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getLoginName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getUserName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getNickName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getDeptName()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getUrl()));
			new KsTableItemCell(item, SWT.NONE, KSUtil.getString(form.getRemark()));
			i++;
		}
		serverTable.pack();
		serverTable.redraw();
	}


	@Override
	public void initData() {
		// Replaces cfgForm with a freshly loaded copy. If the load returns null, loadData
		// reports error 1229 and leaves the view as it was.
		this.cfgForm = ctrl.getSiteCfgForm(getSelectedSiteId());
		loadData();
	}

	@Override
	public void loadData() {
		if(cfgForm == null){
			KSPromptDialog.showError(getParentShell(), Messages.getErrString("1229"));
			return;
		}
		// Filling happens between setUpdating(false) and setUpdating(true); the early return above
		// happens before the flag is touched.
		setUpdating(false);
		// A null connType becomes 0 and shows the answer page. Values outside 0 to 2 leave the
		// current page as it is.
		int connType = NumberUtils.defaultValue(cfgForm.getCwFcConnType(), 0);
		switch(connType){
			case 0 : onOptionSelected(answerButton);break;
			case 1 : onOptionSelected(groupingButton);break;
			case 2 : onOptionSelected(serverButton);break;
		}
		
		// Sets the enable toggle from cwFcEnabled; onDataChanged reads it back from filterLabel's
		// "value" data.
		setFilterState(KSUtil.isTrue(cfgForm.getCwFcEnabled()));
		
		// Turns the bean into a map of its properties, so fillControls can set each control whose
		// name matches, such as "cwFcUrl" or "cwFcConnType".
		Map<String,Object> fieldMap = KSUtil.setBean2Map(cfgForm);
		
		frameUtil.fillControls(phonePanel, fieldMap);
		
		setUpdating(true);
	}

	/**
	 * Copies the screen into cfgForm: first the enable flag from filterLabel, then every named
	 * control under phonePanel through a map into the matching bean properties.
	 */
	@Override
	protected void onDataChanged() {
		if(cfgForm == null)return;
		cfgForm.setCwFcEnabled(KSUtil.isTrue((Boolean)filterLabel.getData("value")));
		
		Map<String, Object> fillFields = new HashMap<String, Object>();
		frameUtil.collectFormData(phonePanel, fillFields);
		SWTUtil.map2Bean(fillFields, cfgForm);
	}

	/**
	 * Copies the controls into cfgForm and returns false in every case.
	 */
	@Override
	public boolean saveOrUpate() {
		onDataChanged();
		return false;
	}
	
	/**
	 * Returns the "value" object of the first entry from table.getSelectedItems(), or null. A null array
	 * shows the no-selection dialog here. An empty array throws inside the try, and the error is
	 * only logged, so callers must handle a null result.
	 */
	private Object getSelectedItemData(KSTable table){
		Object data = null;
		try{
			KsTableItem[] items = table.getSelectedItems();
			if(items == null){
				KSPromptDialog.openNoSelectionDialog(getParentShell());
			}else{
				KsTableItem firstItem = items[0];
				if(firstItem == null){
					KSPromptDialog.openNoSelectionDialog(getParentShell());
				}else{
					data = firstItem.getData("value");
				}
			}
		}catch(Throwable t){
			PrintInfoUtil.print(t);
		}
		return data;
	}

	@Override
	public String getValidationError() {
		if(urlText != null){
			String url = KSUtil.getString(urlText.getText().trim());
			if(KSUtil.isEmpty(url)){
				return KSValidateDialog.requiredMessage(Messages.chat_switcphoneurl);
			}else if(!KSValidateUtil.isUrl(url)){
				return KSValidateDialog.invalidFormatMessage(Messages.chat_switcphoneurl);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Builds a getter name from the property, for example "id" becomes "getId", calls it by
	 * reflection on each checked row's "value" object and joins the Integer results with
	 * KSUtil.list2String. getDeclaredMethod only finds methods declared on that class itself, not
	 * inherited ones. Returns null when the table is null, the name is empty, there are no rows,
	 * or any call fails (the failure is logged).
	 */
	private String collectSelectedValues(KSTable table, String methodName){
		String value =null;
		if(table != null && !KSUtil.isEmpty(methodName)){
			try{
				List<Integer> valueList = new ArrayList<Integer>();
				KsTableItem[] items = table.getCheckedItems();
				String getStr = "get" + methodName.substring(0, 1).toUpperCase()
						+ methodName.substring(1);
				PrintInfoUtil.print("  getStr : " + getStr);
				if(items != null && items.length > 0){
					for(KsTableItem item : items){
						Object obj = item.getData("value");
						Method method = obj.getClass().getDeclaredMethod(getStr);
						// Each getter result is converted with KSUtil.getInteger before joining.
						valueList.add(KSUtil.getInteger(method.invoke(obj)));
					}
					value = KSUtil.list2String(valueList);
				}
			}catch(Exception e){
				PrintInfoUtil.print(e);
			}
		}
		return value;
	}
}
