/*
 * Builds and drives a scrollable settings panel for automatically assigning visitors to
 * customer-service agents. It has three sections: the receiving agents, the priority rules and the
 * distribution order. initUi builds the sections, and initData then loads a McAutoDistributeForm
 * through the controller, copies it into editingForm and fills the widgets from that copy.
 * editingForm holds several id lists: one general list, five fixed site lists and a map for other
 * site keys. The site checkbox and the site combo decide which list every read, edit, move and
 * delete works on. Per-agent edits go into clones kept in modifiedCustomerForms, and collectData
 * packs editingForm together with those clones once the panel is marked changed.
 */
package cn.jalsavel.cs.setup.autoassign;

import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.setup.AutoAssignCtrl;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.view.KSColumn;
import cn.jalsavel.cs.view.KSTable;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.TableHeadForm;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.managecenter.McAutoDistrCustomerForm;
import cn.jalsavel.web.form.managecenter.McAutoDistributeForm;
import cn.jalsavel.web.form.managecenter.SadDistrCustomerForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * 自动分配设置的面板
 */
public class AutoAssign2015 extends AntiClientPanel {
	
	/**
	 * Loads the distribution form, supplies memoryService for the increment-service checks, and is
	 * handed to the agent picker dialog.
	 */
	private AutoAssignCtrl autoAssignCtrl;
	
	/**
	 * Vertical scroller whose content is the container holding the three sections. Its origin is
	 * what onScrollBarEvent and prepareLayout read and set.
	 */
	private KSScrollComposite scrollComposite;
	
	/**
	 * Section bodies returned by createSectionHeader. Their stateKey data is 2 for the selected
	 * section and 0 for the others, and each is redrawn after a change.
	 */
	private Composite customPanel;
	private Composite priorityPanel;
	private Composite autoRulePanel;
	
	/**
	 * The form exactly as loaded. Only getDistributeForm reads it afterwards. Edits go to
	 * editingForm.
	 */
	private McAutoDistributeForm distributeForm;
	
	//客服集合
	private Map<Integer,McAutoDistrCustomerForm> customerFormCache = new HashMap<>();
	
	//记录修改的数据
	private McAutoDistributeForm editingForm;
	
	//修改了的客服记录
	private Map<Integer,McAutoDistrCustomerForm> modifiedCustomerForms = new HashMap<Integer,McAutoDistrCustomerForm>();
	
	/**
	 * Stays null until updateKeywordButtonVisibility first runs. After that it holds
	 * keywordButton's last user-facing selection, so it can be restored when the user leaves one
	 * of the five fixed sites.
	 */
	private Boolean savedKeywordSelection;

	/**
	 * Built lazily by getLimitOptions and shared by every limit combo in the server table.
	 */
	private String[] limitOptions;//用于接待数选项的值
	
	
	/**
	 * Lists the current agents in id-list order, with a limit combo, move links and a delete link
	 * per row. Each row's data ends up as the customer form itself.
	 */
	private KSTable serverTable;
	
	//记录是否选择了站点
	private Button siteSelectCheckbox;
	/**
	 * Visible only while site mode is on. SWTUtil.getComboValue on it yields the site key that
	 * selects which id list is in use.
	 */
	private Combo sourceSiteCombo;
	
	
	/**
	 * The area, keyword and weight buttons, the keyword tip and their tables stay null when the
	 * matching increment service is absent, so every use of them is null-checked.
	 */
	private Button areaButton;
	private Button keywordButton;
	/**
	 * Shown while keywordButton is visible and unchecked. It is hidden whenever the keyword panel
	 * is showing or the button is hidden for a fixed site.
	 */
	private StyledText keywordTip;
	private Button weightButton;
	
	/**
	 * Seeded once in refreshAssignment. When site mode turns on it receives typeButton's
	 * selection, and it is restored when site mode turns off.
	 */
	private Boolean savedTypeSelection;
	private Button typeButton;
	
	
	/**
	 * receiverPanel is the bordered parent of receiverTable. That parent, not the table, is what
	 * typeButton shows and hides.
	 */
	private KSTable receiverTable;
	private Composite receiverPanel;

	private KSTable areaTable;
	private Composite areaPanel;

	private KSTable keywordTable;
	private Composite keywordPanel;
	/**
	 * The web and mark radios of the keyword type. The third radio, for dialog URLs, is kept only
	 * locally in buildKeywordPanel, and its state is inferred when neither of these two is
	 * selected.
	 */
	private KSButton keywordWebButton;
	private KSButton keywordMarkButton;
	
	private KSTable weightTable;
	private Composite weightPanel;
	
	//焦点事件监听器
	private FocusAdapter focusListener;
	
	// 文本输入监听器
	private Listener textInputListener;

	//事件监听器（Combo，Button）
	private SelectionAdapter selectionListener;
	
	//鼠标单击事件
	private MouseListener mouseListener;
	
	//高亮显示（移动后）
	private Integer highlightedCustomerId;

	/**
	 * Only stores the controller. All widgets and listeners are created later in initUi, so every
	 * widget field is null until then.
	 */
	public AutoAssign2015(Composite parent, int style, AutoAssignCtrl autoAssignCtrl) {
		super(parent, style);
		this.autoAssignCtrl = autoAssignCtrl;
	}

	@Override
	public void initUi() {
		this.setLayout(new FillLayout());

		// The scroller supplies the content composite that becomes the inherited container. All
		// three sections are children of it.
		scrollComposite = new KSScrollComposite(this, SWT.NONE, SWT.V_SCROLL);
		container = scrollComposite.getContent();

		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 14;
		gridLayout.marginRight = 14;
		gridLayout.marginBottom = 50;
		// The 30-pixel gap between sections is the band in which onScrollBarEvent's probe point
		// matches no section.
		gridLayout.verticalSpacing = 30;
		container.setLayout(gridLayout);

		final ScrolledComposite scrolledComposite = scrollComposite.getScrolledComposite();

		// i is the section index passed to createSectionHeader, giving 0, 1 and 2 in screen order.
		int i = 0;

		customPanel = createSectionHeader(container, Messages.anti_custom, i++);
		buildCustomPanel(customPanel);
		// The first section starts out as the selected one.
		customPanel.setData(stateKey, Integer.valueOf(2));

		priorityPanel = createSectionHeader(container, Messages.anti_priorityset, i++);
		buildPriorityPanel(priorityPanel);

		autoRulePanel = createSectionHeader(container, Messages.anti_autorul, i++);
		buildAutoRulePanel(autoRulePanel);
		
		
		ScrollBar verticalBar = scrolledComposite.getVerticalBar();
		// Every scrollbar selection re-evaluates which section sits under the top of the view.
		verticalBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				onScrollBarEvent(event);
			}
		});

		// When the last section is shorter than the visible height minus 163 pixels, a filler of
		// the difference is added below it so that section can still be scrolled to the top.
		int h = clientSet.getBounds().height - 163 - autoRulePanel.computeSize(-1, -1).y;
		// For example, with a visible height of 600 and a rule section 200 pixels tall, h = 600 -
		// 163 - 200 = 237, so a 237-pixel filler is appended.
		if (h > 0) {
			Composite composite = new Composite(container, SWT.NONE);
			GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd_composite.heightHint = h;
			composite.setLayoutData(gd_composite);
		}

		// Runs after every widget exists, because its callback writes values into them and fires
		// their selection handlers.
		initData();

		this.listenForChanges(container);
		
	}
	
	

	@Override
	public void prepareLayout(Composite target) {

		// A null target leaves the selection and the scroll position untouched.
		if (target == null) {
			return;
		}

		PrintInfoUtil.print("  设置选中的界面 开始" + " ------");

		// Selecting a section marks it with state 2 and the others with 0, then scrolls so the
		// section starts 10 pixels below the visible top.
		ScrollBar verticalBar = scrollComposite.getVerticalBar();
		// The scrollbar minimum is subtracted so the selection value is relative to the bar's own
		// range. For example, a section at y 400 with minimum 0 gets selection 400 and origin y
		// 390.
		int min = verticalBar.getMinimum();
		verticalBar.getSelection();

		// The three branches differ only in which section receives state 2. The priority branch
		// sets the origin before the selection, and the other two do the reverse.
		if (target.equals(customPanel)) {

			Rectangle bounds = customPanel.getBounds();
			customPanel.setData(stateKey, Integer.valueOf(2));
			priorityPanel.setData(stateKey, Integer.valueOf(0));
			autoRulePanel.setData(stateKey, Integer.valueOf(0));

			customPanel.redraw();
			priorityPanel.redraw();
			autoRulePanel.redraw();
			verticalBar.setSelection(bounds.y - min);
			scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));

		} else if (target.equals(priorityPanel)) {

			Rectangle bounds = priorityPanel.getBounds();
			customPanel.setData(stateKey, Integer.valueOf(0));
			priorityPanel.setData(stateKey, Integer.valueOf(2));
			autoRulePanel.setData(stateKey, Integer.valueOf(0));

			customPanel.redraw();
			priorityPanel.redraw();
			autoRulePanel.redraw();

			int selection = bounds.y - min;
			scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
			verticalBar.setSelection(selection);

		} else if (target.equals(autoRulePanel)) {

			Rectangle bounds = autoRulePanel.getBounds();
			customPanel.setData(stateKey, Integer.valueOf(0));
			priorityPanel.setData(stateKey, Integer.valueOf(0));
			autoRulePanel.setData(stateKey, Integer.valueOf(2));

			customPanel.redraw();
			priorityPanel.redraw();
			autoRulePanel.redraw();

			verticalBar.setSelection(bounds.y - min);
			scrollComposite.setOrigin(new Point(bounds.x, bounds.y - 10));
		}

		PrintInfoUtil.print("  设置选中的界面 结束" + "------");
	}

	
	public void onScrollBarEvent(Event event) {

		// The origin's y is the content offset currently scrolled to the top of the view. Panel
		// bounds are in the same content coordinates, so they can be compared directly.
		Point point = scrollComposite.getOrigin();

		Rectangle customBounds = customPanel.getBounds();
		Rectangle priorityRuleBounds = priorityPanel.getBounds();
		Rectangle autoRuleBounds = autoRulePanel.getBounds();

		// The section containing a probe point 50 pixels below the visible top becomes the
		// selected one. Later sections are tested first. A probe falling in the 30-pixel gap
		// between sections changes nothing.
		Point compositeOrg = new Point(20, point.y + 50);

		/** 决定界面的选中与不选中 **/
		if (autoRuleBounds.contains(compositeOrg)) {
			// For example, with origin y 420 the probe is at y 470. If the rule section spans 900
			// to 1200 and the priority section spans 350 to 870, the priority section is selected.
			customPanel.setData(stateKey, Integer.valueOf(0));
			priorityPanel.setData(stateKey, Integer.valueOf(0));
			autoRulePanel.setData(stateKey, Integer.valueOf(2));
			customPanel.redraw();
			priorityPanel.redraw();
			autoRulePanel.redraw();
			/** 设置界面标题选中 **/
			clientSet.focusPanel(this, autoRulePanel);
		}
		else if (priorityRuleBounds.contains(compositeOrg)) {
			// clientSet.focusPanel receives this panel and the chosen section, so the host can
			// highlight the matching header.
			customPanel.setData(stateKey, Integer.valueOf(0));
			priorityPanel.setData(stateKey, Integer.valueOf(2));
			autoRulePanel.setData(stateKey, Integer.valueOf(0));
			customPanel.redraw();
			priorityPanel.redraw();
			autoRulePanel.redraw();
			clientSet.focusPanel(this, priorityPanel);
		}else if (customBounds.contains(compositeOrg)) {
			customPanel.setData(stateKey, Integer.valueOf(2));
			priorityPanel.setData(stateKey, Integer.valueOf(0));
			autoRulePanel.setData(stateKey, Integer.valueOf(0));
			customPanel.redraw();
			priorityPanel.redraw();
			autoRulePanel.redraw();
			clientSet.focusPanel(this, customPanel);
		} 

	}
	
	
	/**
	 * Copies the priority and rule widgets into editingForm on every change. refreshAssignment
	 * later writes editingForm back into those panels, so a value not copied here would be
	 * overwritten.
	 */
	@Override
	public void markChanged() {

		// The inherited change flag is set first. The early return below still leaves the panel
		// marked changed when it fires before the panels exist.
		super.markChanged();

		// Events can fire while initUi is still building the sections. With either section missing
		// there is nothing to copy.
		if(priorityPanel == null || autoRulePanel == null) return;
		
		// Only the priority and rule sections are read. The site checkbox in customPanel is picked
		// up separately in collectData.
		Map<String,Object> data = new HashMap<String,Object>();
		frameUtil.getValues(priorityPanel,data);
		frameUtil.getValues(autoRulePanel,data);
		
		//将界面数据记录到editingForm对象中
		SWTUtil.map2Bean(data,editingForm);
	}
	
	
	
	@Override
	public void initData() {
		
		// The progress indicator is hidden again by refreshAssignment's finally block once a
		// non-null form has been applied.
		clientSet.setProgressVisible(true);
		autoAssignCtrl.loadDistrCustomer(new KsCommCommandImpl(clientSet){
			@Override
			public void onResult(Object object) {
				// The controller's result is cast to the distribution form. A null result skips
				// all population but still resets the change flag.
				McAutoDistributeForm distributeForm = (McAutoDistributeForm) object;
				if (distributeForm != null) {
	
					AutoAssign2015.this.distributeForm = distributeForm;
					List<McAutoDistrCustomerForm> customerInfos = distributeForm.getCustomerInfos();
					if (customerInfos != null) {
						// The cache is keyed by customer id, so a later entry with the same id
						// replaces an earlier one. parseCustomerForms and getOrCloneCustomerForm
						// resolve ids only through this map.
						for (McAutoDistrCustomerForm customerForm : customerInfos) {
							customerFormCache.put(customerForm.getCustomerId(), customerForm);
						}
					}
					
					// editingForm is the working copy. distributeForm keeps the values as loaded.
					try {
						editingForm = (McAutoDistributeForm) BeanUtils.cloneBean(distributeForm);
					} catch (Exception e) {
						// If cloneBean fails, properties are copied onto a fresh form. If that
						// also fails, editingForm stays an empty form and the failure is
						// swallowed.
						editingForm = new McAutoDistributeForm();
						try {
							BeanUtils.copyProperties(editingForm, distributeForm);
						} catch (Exception ex) {
						}
					}
					
					//复制一份siteAutoDistrCsIds，避免修改到distributeForm中的数据
					Map<String,String> siteAutoDistrCsIds = distributeForm.getSiteAutoDistrCsIds();
					Map<String,String> _siteAutoDistrCsIds = new HashMap<String,String>();
					if(siteAutoDistrCsIds != null){
						_siteAutoDistrCsIds.putAll(siteAutoDistrCsIds);
					}
					// The copied map is mutated in place by saveSiteCustomerIds, moveItem and the
					// delete handler, so distributeForm's map stays as loaded.
					editingForm.setSiteAutoDistrCsIds(_siteAutoDistrCsIds);
					
					// A missing keyword type defaults to 0, the web-keyword radio.
					if(editingForm.getKeywordType() == null){
						editingForm.setKeywordType(0);
					}
					
					// Writes every bean property whose name matches a named widget in the whole
					// container, including the site checkbox in customPanel and the keywordType
					// radios.
					frameUtil.setValues(container, KSUtil.setBean2Map(editingForm));
					
					// The loaded flag, rather than the checkbox, decides the branch. setValues
					// above has just made the two agree.
					Boolean siteSelected = KSUtil.getBoolean(editingForm.getEnableSiteAutoDistrCs());
					if(siteSelected){
						// Site mode loads the list of the site currently shown in the combo.
						// Otherwise the general list is shown.
						applySiteCustomers();
					}else{
						refreshAssignment(editingForm.getCustomerIds());
					}
					
					// Fires each control's own handler so panel visibility matches the loaded
					// selections.
					SWTUtil.doSwtEvent(areaButton, SWT.Selection);
					SWTUtil.doSwtEvent(keywordButton, SWT.Selection);
					SWTUtil.doSwtEvent(weightButton, SWT.Selection);
					SWTUtil.doSwtEvent(typeButton, SWT.Selection);
					SWTUtil.doSwtEvent(keywordWebButton, SWT.Selection);
					SWTUtil.doSwtEvent(keywordMarkButton, SWT.Selection);					
					
					// The site checkbox is fired after the buttons above because its handler hides
					// or restores typeButton and saves its selection. The combo is fired only in
					// site mode, when it is visible.
					SWTUtil.doSwtEvent(siteSelectCheckbox, SWT.Selection);
					if(siteSelected){
						SWTUtil.doSwtEvent(sourceSiteCombo, SWT.Selection);
					}
					
				}
				// Reset so that programmatic population counts as the unchanged state. This also
				// runs when the result is null.
				setChanged(false);
			}
		});
	}
	
	/**
	 * The five fixed site keys have their own id fields on the form. Any other key is looked up in
	 * siteAutoDistrCsIds. Keyword-button visibility is then adjusted for that key.
	 */
	private void applySiteCustomers(){
		
		// Guards against combo or checkbox events arriving before initData has produced
		// editingForm.
		if(editingForm == null) return;
		// The combo value is the key stored under the selected index, for example "sdkSite" for
		// the SDK item added in buildCustomPanel.
		String siteId = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
		String customerIds = "";
		if("micrSite".equals(siteId)){
			customerIds = editingForm.getWxCusIds();
		}else if("sdkSite".equals(siteId)){
			customerIds = editingForm.getSdkCusIds();
		}else if("miniappSite".equals(siteId)){
			customerIds = editingForm.getMiniappCusIds();
		}else if("weiboSite".equals(siteId)){
			customerIds = editingForm.getMicroblogCusIds();
		}else if("douYin".equals(siteId)){
			customerIds = editingForm.getDouyinCusIds();
		}else{
			// Site keys other than the five fixed ones are looked up by key. An unknown key yields
			// null, which parseCustomerForms treats as an empty list.
			Map<String,String> siteAutoDistrCsIds = editingForm.getSiteAutoDistrCsIds();
			if(siteAutoDistrCsIds != null){
				customerIds = siteAutoDistrCsIds.get(siteId);
			}
		}
		// Rebuilds all tables for the chosen site before keyword visibility is adjusted, so the
		// keyword table already holds that site's agents.
		refreshAssignment(customerIds);
		updateKeywordButtonVisibility(siteId);
	}

	
	//动态显示微客服站点无需设置关键词，处理微客服情况，需要隐藏也清空这个选择
	public void updateKeywordButtonVisibility(String siteId) {
		try {
			// keywordButton is null when the keyword increment service is missing. Then there is
			// nothing to hide or restore.
			if(keywordButton == null) return;
			
			// The first call stores the current choice so a later switch back to an ordinary site
			// has a value to restore.
			if(savedKeywordSelection == null){
				savedKeywordSelection = keywordButton.getSelection();
			}
			
			if("micrSite".equals(siteId) || "sdkSite".equals(siteId) || "miniappSite".equals(siteId)
					|| "weiboSite".equals(siteId) || "douYin".equals(siteId)){
				// The choice is saved before the button is forced off. The synthetic Selection
				// event then hides the keyword panel through the priority-panel listener.
				savedKeywordSelection = keywordButton.getSelection();
				keywordButton.setSelection(false);
				// Hiding alone would leave a checked button still selecting the keyword rule, so
				// it is also unchecked.
				keywordButton.setVisible(false);
				SWTUtil.doSwtEvent(keywordButton, SWT.Selection);
				
				keywordTip.setVisible(false);
				// Both relayouts are needed: the parent so hidden rows collapse, and the scroller
				// so its content height shrinks.
				keywordButton.getParent().layout();
				scrollComposite.refreshLayout();
			}else{
				if(savedKeywordSelection != null){
					// Restores the choice saved before the last fixed site was chosen. The
					// synthetic event then shows or hides the keyword panel to match.
					keywordButton.setSelection(savedKeywordSelection);
					keywordButton.setVisible(true);
					
					keywordTip.setVisible(true);
					
					SWTUtil.doSwtEvent(keywordButton, SWT.Selection);
					
					keywordButton.getParent().layout();
					scrollComposite.refreshLayout();
				}
			}
		} catch (Throwable e) {
			// Any failure while toggling visibility is only logged, so switching sites continues.
			PrintInfoUtil.print(" 设置网页关键词优先分配 界面是否显示   ", e);
		}
	}
	
	
	
	@Override
	public Map<String, Object> collectData(boolean isValidate) {
		// Returns null before the panels exist or when nothing changed. In validation mode a
		// pending change is reported as validate=false instead of the data.
		if(priorityPanel == null || autoRulePanel == null) return null;
		
		// The flag is set by markChanged, setChanged and the table listeners, and reset at the end
		// of initData.
		boolean isChanged = this.isChanged();
	
		if (isValidate && isChanged){
			// This branch returns a marker map instead of data, so callers can ask whether unsaved
			// edits exist without collecting them.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("validate", false);
			return data;
		}else if(isChanged){
			Map<String,Object> data = new HashMap<String,Object>();
			// Re-reads both sections so that editingForm holds the latest widget values even if a
			// change bypassed markChanged.
			frameUtil.getValues(priorityPanel,data);
			frameUtil.getValues(autoRulePanel,data);
			//将界面数据置到editingForm对象中
			SWTUtil.map2Bean(data,editingForm);
			// The site checkbox lives in customPanel, which getValues above does not read, so it
			// is copied explicitly.
			editingForm.setEnableSiteAutoDistrCs(siteSelectCheckbox.getSelection());

			// Only customers edited through getOrCloneCustomerForm are sent, not the whole cache.
			Collection<McAutoDistrCustomerForm> collections = modifiedCustomerForms.values();
			// The clones are copied into a new list. HashMap order is unspecified, so the list
			// order does not follow the table order.
			List<McAutoDistrCustomerForm> modifiedsCustomerForms = new ArrayList<McAutoDistrCustomerForm>(collections);
			editingForm.setCustomerInfos(modifiedsCustomerForms);

			data = new HashMap<String,Object>();
			// editingForm travels under the AUTOASSIGN constant's name. The id lists inside it
			// reflect every add, move and delete made in this panel.
			data.put(OcConstant.ClientSetParams.AUTOASSIGN.name(), editingForm);
			return data;
		}
		
		return null;
	}
	
	
	
	/**
	 * Returns null when customerIds is empty or when no customer forms are cached yet. A form
	 * being edited in modifiedCustomerForms wins over the cached original. Ids that are not
	 * numbers or are not in the cache are skipped. As a side effect, the surviving ids are written
	 * back as the current list through saveSiteCustomerIds, so "4,x,9" with 9 unknown becomes "4",
	 * and a list with no survivors becomes null.
	 */
	private List<McAutoDistrCustomerForm> parseCustomerForms(String customerIds){
		List<McAutoDistrCustomerForm> customerForms = null;
		// An empty id string returns null without touching the stored ids.
		if(StringUtils.isEmpty(customerIds)) return customerForms;
		
		// While the cache is still empty, for example before the first load, null is returned and
		// nothing is written back.
		if(customerFormCache.size() > 0){
			customerForms = new ArrayList<McAutoDistrCustomerForm>();
			// For example, "4,x,9" gives the tokens 4, x and 9. Each token is converted
			// separately, and a failure is logged and skipped.
			String[] customerIdAry = customerIds.split(",");
			
			StringBuffer effectCustomerIds = new StringBuffer();
			for(String customerIdStr : customerIdAry){
				try {
					Integer customerId = NumberUtils.object2Integer(customerIdStr);
					if(customerId != null){
						// A clone already being edited wins, so the tables show the edited values
						// rather than the loaded ones.
						McAutoDistrCustomerForm mcAutoDistrCustomerForm = modifiedCustomerForms.get(customerId);
						if(mcAutoDistrCustomerForm == null){
							mcAutoDistrCustomerForm = customerFormCache.get(customerId);
						}
						if(mcAutoDistrCustomerForm != null){
							customerForms.add(mcAutoDistrCustomerForm);
							// Only resolved ids are collected, in their original order, into the
							// list that is written back.
							effectCustomerIds.append(customerId).append(",");
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
			String has_effectCustomerIds = null;
			// Strips the trailing comma, so "4,9," becomes "4,9".
			if(effectCustomerIds.length() > 1){
				has_effectCustomerIds = effectCustomerIds.substring(0,effectCustomerIds.length() - 1);
			}
			// Writes to whichever list the current mode selects, so callers must call this while
			// the mode and combo still match the ids passed in.
			saveSiteCustomerIds(has_effectCustomerIds);
		}
		
		return customerForms;
	}
	
	/**
	 * Writes editingForm into the priority and rule panels, then rebuilds every customer table
	 * from the given ids. The loading flag is cleared in finally even if a table fails to fill.
	 */
	private void refreshAssignment(String customerIds){
		
		try {
			// Shows progress for the duration of the rebuild. The finally block below always hides
			// it again.
			clientSet.setProgressVisible(true);
			
			// Pushes editingForm back into the widgets. This is why markChanged must copy widget
			// values into editingForm first, or they would be lost here.
			Map<String,Object> updateData = KSUtil.setBean2Map(editingForm);
			frameUtil.setValues(priorityPanel,updateData);
			frameUtil.setValues(autoRulePanel,updateData);
			
			// Seeded once, before site mode can clear typeButton, so the user's choice can be
			// restored later.
			if(savedTypeSelection == null){
				// typeButton is always built in buildPriorityPanel, so it is non-null here once
				// initUi has run.
				savedTypeSelection = typeButton.getSelection();
			}
			
			// One parse feeds all five tables, so they show the same agents in the same order.
			List<McAutoDistrCustomerForm> customerForms = parseCustomerForms(customerIds);
			fillServerTable(customerForms);
			fillReceiverTable(customerForms);
			fillAreaTable(customerForms);
			fillKeywordTable(customerForms);
			fillWeightTable(customerForms);
			
		} catch (Exception e) {
			PrintInfoUtil.print("", e);
		}finally{
			clientSet.setProgressVisible(false);
		}
		
	}
	
	
	/**
	 * Rebuilds the tables without writing editingForm back into the priority and rule widgets and
	 * without the progress indicator. Agent add, delete and move use it.
	 */
	private void refreshTables(String customerIds){
		List<McAutoDistrCustomerForm> customerForms = parseCustomerForms(customerIds);
		fillServerTable(customerForms);
		fillReceiverTable(customerForms);
		fillAreaTable(customerForms);
		fillKeywordTable(customerForms);
		fillWeightTable(customerForms);
	}
	
	/**
	 * 按优先分配的类型刷新对应的表格
	 */
	public void refreshTableByKeywordType(String customerType) {
		
		String customerIds = "";
		// Marked changed before any lookup, so even a refresh that shows nothing counts as an
		// edit.
		setChanged(true);
		
		// Picks the same list that applySiteCustomers would pick for the current mode and site.
		if(siteSelectCheckbox.getSelection()){
			String siteType = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
			if("micrSite".equals(siteType)){
				customerIds =  editingForm.getWxCusIds();
			}else if("sdkSite".equals(siteType)){
				customerIds =  editingForm.getSdkCusIds();
			}else if("miniappSite".equals(siteType)){
				customerIds =  editingForm.getMiniappCusIds();
			}else if("weiboSite".equals(siteType)){
				customerIds =  editingForm.getMicroblogCusIds();
			}else if("douYin".equals(siteType)){
				customerIds =  editingForm.getDouyinCusIds();
			}else{
				customerIds = editingForm.getSiteAutoDistrCsIds().get(siteType);
			}
		}else{
			customerIds = editingForm.getCustomerIds();
		}
		
		// Parsing also writes the surviving ids back through saveSiteCustomerIds.
		List<McAutoDistrCustomerForm> customerForms = parseCustomerForms(customerIds);
		
		// The three keyword captions all refresh the same keyword table. The columns themselves
		// follow the radio selection in fillKeywordTable. Any other caption refreshes nothing.
		if(Messages.anti_area.equals(customerType)){
			fillAreaTable(customerForms);
		}else if(Messages.anti_keymark.equals(customerType)){
			fillKeywordTable(customerForms);
		}else if(Messages.anti_dialogurl.equals(customerType)){	
			fillKeywordTable(customerForms);
		}else if(Messages.anti_keyweb.equals(customerType)){
			fillKeywordTable(customerForms);
		}
	}

	
	/**
	 * 填充接待客服表格，移动后的客服会被选中
	 */
	private void fillServerTable(List<? extends SadDistrCustomerForm> customerForms) {
		
		// Cleared before the null check, so a null list leaves an empty table rather than stale
		// rows.
		serverTable.clearItems();
		if(customerForms == null) return;
		
		// i is the one-based row number shown in the first column and is compared against the list
		// size to mark the last row.
		int i = 1;
		KsTableItem highlightedItem = null;
		for (SadDistrCustomerForm customerInfo : customerForms) {
			KsTableItem item = new KsTableItem(serverTable, SWT.NONE);
			Integer customerId = customerInfo.getCustomerId();
			// The customer id is stored first so the highlight check can compare it. It is
			// replaced by the form further down.
			item.setData(KS.VALUE, customerId);
			// The customer last moved by moveItem is selected again after the table is rebuilt.
			if(NumberUtils.isEqualsInt(customerId, highlightedCustomerId)){
				highlightedItem = item;
			}
			// Cells are added in the same order as the eight columns built in buildCustomPanel.
			new KsTableItemCell(item, SWT.NONE, " " + i);
			new KsTableItemCell(item, KSUtil.getString(customerInfo.getLoginName()));
			new KsTableItemCell(item, KSUtil.getString(customerInfo.getUserName()));
			new KsTableItemCell(item, KSUtil.getString(customerInfo.getNickName()));
			new KsTableItemCell(item, KSUtil.getString(customerInfo.getDeptName()));
			
			KsTableItemCell limitCell = new KsTableItemCell(item, SWT.NONE, "");
			Combo limitCombo = projectGuiUtil.createCombo(limitCell, SWT.NONE);
			// The limit is shown as text. For example, 20 shows "20", while 100 is replaced by the
			// unlimited caption below.
			String limitNum = KSUtil.getString(customerInfo.getLimitNum());
			String[] options = getLimitOptions();
			for (String option : options) {
				limitCombo.add(option);
			}
			// A limit of 100 means unlimited and is shown with its caption. The two-character text
			// limit below means 100 can only be chosen through that option, not typed.
			if(String.valueOf(100).equals(limitNum)){
				limitNum = Messages.anti_unplace;
			}
			limitCombo.setText(limitNum);
			limitCombo.setTextLimit(2);
			// The verify listener accepts digits and the unlimited caption only. The selection
			// listener stores a picked option on the customer's cloned form.
			limitCombo.addListener(SWT.Verify, getTextInputListener());
			// The customer id on the combo is what both listeners use to find the form to update.
			limitCombo.setData(KS.VALUE, customerInfo.getCustomerId());
			limitCombo.addSelectionListener(getSelectionListener());
			
			KsTableItemCell sequenceCell = new KsTableItemCell(item, SWT.NONE, "");
			CLabel moveUpLabel = projectGuiUtil.createCLabelLink(sequenceCell, SWT.NONE, "", null);
			String moveUpImage = R.cad_moveup;
			// The first row gets the disabled move-up image and the last row the disabled
			// move-down image. A single row gets both.
			if(i == 1){
				moveUpImage = R.cad_nomoveup;
			}
			moveUpLabel.setImage(swtResources.getImage(moveUpImage));
			moveUpLabel.setData(KS.TEXT, Messages.base_moveup);
			moveUpLabel.addMouseListener(getMouseListener());
			// Move and delete labels carry their row item, so the mouse listener can find the
			// table, the row index and the row's form.
			moveUpLabel.setData(KS.VALUE, item);
			
			CLabel moveDownLabel = projectGuiUtil.createCLabelLink(sequenceCell, SWT.NONE, "", null);
			moveDownLabel.setData(KS.TEXT, Messages.base_movedown);
			moveDownLabel.setData(KS.VALUE, item);
			String moveDownImage = R.cad_movedown;
			// For example, in a three-row table the third row gets the disabled move-down image
			// and the first row the disabled move-up image.
			if(i == customerForms.size()){
				moveDownImage = R.cad_nomovedown;
			}
			moveDownLabel.setImage(swtResources.getImage(moveDownImage));
			moveDownLabel.addMouseListener(getMouseListener());
			
			// Replaces the customer id set above with the form itself. The mouse listener accepts
			// either an Integer or a form as item data.
			item.setData(KS.VALUE, customerInfo);
			
			KsTableItemCell operateCell = new KsTableItemCell(item, SWT.NONE, "");
			// Delete link, identified by its base_del text in the mouse listener.
			CLabel delLabel = projectGuiUtil.createCLabelLink(operateCell, SWT.NONE, "", R.anti_del);
			delLabel.setData(KS.TEXT, Messages.base_del);
			delLabel.setData(KS.VALUE, item);
			delLabel.addMouseListener(getMouseListener());
			
			i++;
		}
		
		if(highlightedItem != null){
			// Reselects the moved row. highlightedCustomerId is never cleared, so later rebuilds
			// keep selecting the same customer while it is present.
			serverTable.selectItem(highlightedItem, true);
		}
		// Column widths are recalculated after the rows exist, and then the table is repainted.
		serverTable.recalculateColumns();
		serverTable.refresh();
	}
	
	/**
	 * Built once and reused for every limit combo.
	 */
	private String[] getLimitOptions() {
		// The array is built once and reused. The last option is the unlimited caption, which the
		// listeners map to 100.
		if(limitOptions == null){
			limitOptions = new String[]{"0", "5", "10", "15", "20", Messages.anti_unplace};
		}
		return limitOptions;
	}
	
	/**
	 * 更新接待客服（客服选择框确定后调用）
	 */
	public void updateCustomers(String customerIds, List<McAutoDistrCustomerForm> customerForms, String siteKey) {
		// Marked changed first, because this is always a user edit made through the picker.
		setChanged(true);
		if(customerForms != null){
			for (McAutoDistrCustomerForm customerForm : customerForms) {
				Integer customerId = customerForm.getCustomerId();
				// New forms go into the cache before the ids are parsed, so parseCustomerForms can
				// resolve the newly added agents.
				customerFormCache.put(customerId, customerForm);
			}
		}
		// A null id string only refreshes the cache. The lists and tables stay as they were.
		if(customerIds != null){
			// The key picks a site list only while site mode is on. With site mode off, or a null
			// key, the general list is replaced.
			if(siteSelectCheckbox.getSelection() && "micrSite".equals(siteKey)){
				editingForm.setWxCusIds(customerIds);
			}else if(siteSelectCheckbox.getSelection() && "sdkSite".equals(siteKey)){
				editingForm.setSdkCusIds(customerIds);
			}else if(siteSelectCheckbox.getSelection() && "miniappSite".equals(siteKey)){
				editingForm.setMiniappCusIds(customerIds);
			}else if(siteSelectCheckbox.getSelection() && "weiboSite".equals(siteKey)){
				editingForm.setMicroblogCusIds(customerIds);
			}else if(siteSelectCheckbox.getSelection() && "douYin".equals(siteKey)){
				editingForm.setDouyinCusIds(customerIds);
			}else if(siteSelectCheckbox.getSelection() && siteKey != null){
				// Other site keys write into the copied map created in initData.
				editingForm.getSiteAutoDistrCsIds().put(siteKey, customerIds);
			}else{
				editingForm.setCustomerIds(customerIds);
			}
			// Tables are rebuilt from the new ids. parseCustomerForms then writes the resolved
			// subset back to the same list.
			refreshTables(customerIds);
		}
	}
	
	
	/**
	 * 初始化自动分配设置界面
	 **/
	private void buildCustomPanel(Composite parent) {
		// 选择站点
		Composite composite = new KsEnableVisiblePanel(parent, SWT.NONE);

		// Two columns, so the tip text and the checkbox row can each span the full width.
		GridLayout gd_composite = frameUtil.createGridLayout(2);
		gd_composite.marginTop = 10;
		gd_composite.marginLeft = 18;
		gd_composite.marginRight = 18;
		gd_composite.marginBottom = 7;
		gd_composite.horizontalSpacing = 10;

		composite.setLayout(gd_composite);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The assignment tip spans both columns above the site checkbox.
		StyledText styledText_1 = projectGuiUtil.createStyledText(composite, SWT.NONE, Messages.anti_assigntip,
				18, 1, 1, R.color_gray72);
		styledText_1.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

		GridData gd_styledText_1 = new GridData(GridData.FILL_HORIZONTAL);
		gd_styledText_1.horizontalSpan = 2;
		styledText_1.setLayoutData(gd_styledText_1);

		// 自动分配的接待客服是否按站点设置
		siteSelectCheckbox = createTipButton(composite, SWT.CHECK, "enableSiteAutoDistrCs", Messages.anti_siteselserver, Messages.anti_siteselservertip, -1);
		
		// The checkbox is named enableSiteAutoDistrCs, so initData's setValues restores it from
		// the loaded form.
		GridData siteSelectCheckboxGD = new GridData();
		siteSelectCheckboxGD.horizontalSpan = 2;
		siteSelectCheckboxGD.verticalIndent = 16;
		siteSelectCheckbox.setLayoutData(siteSelectCheckboxGD);
				
		// One row holds the add button, a stretching filler, and the site label and combo pushed
		// to the right.
		Composite addCustomComp = new Composite(composite, SWT.NONE);
		GridData addCustomCompGD = new GridData(GridData.FILL_HORIZONTAL);
		addCustomCompGD.horizontalSpan = 2;
		addCustomCompGD.verticalIndent = 10;
		addCustomComp.setLayoutData(addCustomCompGD);
		addCustomComp.setLayout(new GridLayout(5, false));
		
		// 添加客服到接待组
		KSArrowBtn addCustomerBtn = new KSArrowBtn(addCustomComp, SWT.NONE);
		addCustomerBtn.setLabel(" " + Messages.anti_selserver);
		addCustomerBtn.setHitArea(null);
		addCustomerBtn.setForeground(swtResources.getColor(R.color_white));
		// Three image frames are passed for the button. The listener picks the id list for the
		// current mode and opens the picker on it.
		addCustomerBtn.initImageWithFrames(R.auto_addCustom, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				String customerIds = "";

				Map<String,String> siteAutoDistrCsIds = null;

				String siteId = null;
				// With site mode off, siteId stays null, so the picker receives no site key and
				// later writes to the general list through updateCustomers.
				if(siteSelectCheckbox.getSelection()){
					// 选中的是按站点设置
					siteId = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
					if("micrSite".equals(siteId)){
						customerIds = editingForm.getWxCusIds();
					}else if("sdkSite".equals(siteId)){
						customerIds = editingForm.getSdkCusIds();
					}else if("miniappSite".equals(siteId)){
						customerIds = editingForm.getMiniappCusIds();
					}else if("weiboSite".equals(siteId)){
						customerIds = editingForm.getMicroblogCusIds();
					}else if("douYin".equals(siteId)){
						customerIds = editingForm.getDouyinCusIds();
					}else{
						siteAutoDistrCsIds = editingForm.getSiteAutoDistrCsIds();
						if(siteAutoDistrCsIds != null){
							customerIds = siteAutoDistrCsIds.get(siteId);
						}
					}
				}else{
					customerIds = editingForm.getCustomerIds();
				}
				
				// The picker is given this panel, the controller, the current ids and the site
				// key.
				AutoAirlinesEdite customersManager = new AutoAirlinesEdite(AutoAssign2015.this, autoAssignCtrl,customerIds, siteId);
				customersManager.open();
			}
		});
		
		// The stretching empty label takes the spare width, which keeps the site label and combo
		// right-aligned.
		projectGuiUtil.createLabel(addCustomComp, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Label sourceSiteLabel = projectGuiUtil.createRightLabel(addCustomComp, Messages.mysetup_source_site+ "：");

		// The combo is filled by frameUtil. The five fixed sites below are appended after whatever
		// it adds.
		sourceSiteCombo = frameUtil.createSiteComboSpan(addCustomComp, 1);
		
		// 站点下标对应的站点标识
		sourceSiteCombo.add("微客服站点");
		// Each fixed site's key is stored under its combo index as a string. initAt is the index
		// of the item just added.
		int initAt = sourceSiteCombo.getItemCount() - 1;
		// For example, if the combo already holds three sites, initAt is 3 and the five fixed keys
		// are stored under "3" to "7".
		PrintInfoUtil.print("微客服站点 : " + initAt);
		sourceSiteCombo.setData(String.valueOf(initAt),"micrSite");
		initAt++;
		sourceSiteCombo.add("SDK站点");
		sourceSiteCombo.setData(String.valueOf(initAt),"sdkSite");
		initAt++;
		sourceSiteCombo.add("微信小程序站点");
		sourceSiteCombo.setData(String.valueOf(initAt),"miniappSite");
		initAt++;
		sourceSiteCombo.add("微博站点");
		sourceSiteCombo.setData(String.valueOf(initAt),"weiboSite");
		initAt++;
		sourceSiteCombo.add("抖音站点");
		sourceSiteCombo.setData(String.valueOf(initAt),"douYin");

		// Shared by the site checkbox and the combo. Turning site mode on shows the site selector,
		// loads that site's customers, and hides typeButton and its tip label (kept under
		// KS.TEXT), remembering its selection. Turning it off reverses this and returns to the
		// general list.
		SelectionAdapter siteSelectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The one adapter serves both widgets. The widget type tells a checkbox toggle
				// from a site change.
				Widget widget = arg0.widget;
				if(widget instanceof Button){
					if(((Button) widget).getSelection()){
						sourceSiteLabel.setVisible(true);
						sourceSiteCombo.setVisible(true);
						
						// The site's customers are loaded before typeButton is forced off, so the
						// tables already show that site when the receiver panel hides.
						applySiteCustomers();
						if(typeButton != null){
							savedTypeSelection = typeButton.getSelection();
							typeButton.setSelection(false);
							typeButton.setVisible(false);
							
							((Control)typeButton.getData(KS.TEXT)).setVisible(false);
						}
					}else{
						sourceSiteLabel.setVisible(false);
						sourceSiteCombo.setVisible(false);
						
						// Turning site mode off reloads the general list, which also writes
						// editingForm back into the priority and rule widgets.
						refreshAssignment(editingForm.getCustomerIds());
						// receiverPanel is built together with typeButton, so this guard also
						// covers typeButton's presence.
						if(receiverPanel != null){
							typeButton.setSelection(savedTypeSelection);
							typeButton.setVisible(true);
							
							((Control)typeButton.getData(KS.TEXT)).setVisible(true);
						}
					}
					
					// Re-fires typeButton so receiverPanel's visibility follows the forced or
					// restored selection.
					if(receiverPanel != null){
						SWTUtil.doSwtEvent(typeButton, SWT.Selection);
						scrollComposite.refreshLayout();
					}
					
					// Relays out the row holding the site label so the combo's appearance or
					// disappearance is laid out.
					sourceSiteLabel.getParent().layout();
					
				}else if(widget instanceof Combo){
					// A site change reloads that site's ids and adjusts the keyword button's
					// visibility.
					applySiteCustomers();
					
				}
				
			}
		};
		// Both the checkbox and the combo share the same adapter.
		siteSelectCheckbox.addSelectionListener(siteSelectionAdapter);
		sourceSiteCombo.addSelectionListener(siteSelectionAdapter);
		
		
		
		//接待客服表格
		Composite serverTableComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
		GridData serverTableGD = new GridData();
		// Fixed 580 by 166 area, indented 18 pixels to line up with the section's contents.
		serverTableGD.heightHint = 166;
		serverTableGD.widthHint = 580;
		serverTableGD.horizontalIndent = 18;
		
		serverTableComposite.setLayoutData(serverTableGD);
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 2;
		fillLayout.marginHeight = 2;
		serverTableComposite.setLayout(fillLayout);
		// Draws the one-pixel grey border around the table.
		serverTableComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Composite composite = (Composite) e.widget;
				GC gc = e.gc;
				gc.setForeground(swtResources.getColor(R.color_graycf));
				Rectangle clientArea = composite.getClientArea();
				// Draws a 1-pixel border inside the 2-pixel fill-layout margin.
				gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
			}
		});

		// Row selection needs no handling here. Clicks are handled by the mouse listener on each
		// row's labels.
		serverTable = new KSTable(serverTableComposite, SWT.NONE) {
			@Override
			public void onItemSelected(KsTableItem item) {
			}
		};

		serverTable.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		serverTable.setRowHeight(28);
		// Eight columns, in the order fillServerTable adds its cells: number, login name, name,
		// nickname, department, limit, order and operation.
		new KSColumn(serverTable, SWT.NONE, Messages.base_autosn)	.setSortPriority(50);
		new KSColumn(serverTable, SWT.NONE, Messages.base_loginname)	.setSortPriority(90);
		new KSColumn(serverTable, SWT.NONE, Messages.base_name)			.setSortPriority(80);
		new KSColumn(serverTable, SWT.NONE, Messages.base_nickname)		.setSortPriority(70);
		new KSColumn(serverTable, SWT.NONE, Messages.auto_department)	.setSortPriority(80);
		new KSColumn(serverTable, SWT.NONE, Messages.bubble_receptionnum).setSortPriority(70);
		new KSColumn(serverTable, SWT.NONE, Messages.card_sequence)		.setSortPriority(65);
		new KSColumn(serverTable, SWT.NONE, Messages.base_operate)		.setSortPriority(50);
		serverTable.recalculateColumns();
		
	}
	
	
	/**
	 * 优先接待设置
	 */
	private void buildPriorityPanel(Composite parent) {
		
		// Single column, so each check button sits above its own table or panel.
		Composite composite = new KsEnableVisiblePanel(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gd_composite = frameUtil.createGridLayout(1);
		gd_composite.marginLeft = 18;
		gd_composite.marginTop = 10;
		gd_composite.marginBottom = 0;
		gd_composite.marginRight = 18;
		gd_composite.verticalSpacing = 5;
		composite.setLayout(gd_composite);
		
		//接待设置（优先接待最后接待的客服）
		createTipButton(composite, SWT.CHECK, "autoLast", Messages.auto_priorallotcrew, Messages.auto_priorallotcrewtitle, 5);
		//接待设置（优先接待某一种类型的客户）
		typeButton = createTipButton(composite, SWT.CHECK, "distByCusType", Messages.anti_type, Messages.anti_typetip, 0);
		
		// The receiver table sits directly under typeButton and is shown only while that button is
		// checked.
		buildReceiverTable(composite);
		
		// 6-pixel spacer separating the rule groups.
		frameUtil.createSpacer(composite,Integer.valueOf(6));
		
		// Area, keyword and weight rows exist only when the matching increment service is present.
		// Otherwise their fields stay null, which the fill methods check for.
		boolean support = autoAssignCtrl.memoryService.hasIncrementService(IncrementServices.AF_OC_SERVICEAREA.name());
		// The area row needs the service-area increment service.
		if(support){
			//优先按地区分配
			areaButton = createTipButton(composite, SWT.CHECK, "distByArea", Messages.anti_area, Messages.anti_areatip, 0);
			
			buildAreaTable(composite);
			// The panel starts hidden. initData fires areaButton afterwards to show it when the
			// loaded rule is on.
			areaPanel.setVisible(false);
			
			frameUtil.createSpacer(composite,Integer.valueOf(6));
		}
		
		support = autoAssignCtrl.memoryService.hasIncrementService(IncrementServices.AF_OC_ADVAUTODISTR.name());
		
		// The keyword row and the weight row share one increment service.
		if(support){
			//优先按网页关键词分配
			keywordButton = projectGuiUtil.crateKSButton(composite, SWT.CHECK, "distByKeyword", Messages.anti_key);
			// The keyword button has no tip button, so the separate keywordTip text serves as its
			// hint.
			keywordTip = projectGuiUtil.createStyledText(composite,Messages.anti_keytip2, 18 ,1); 
			keywordTip.setFont(swtResources.getFont("微软雅黑", FontResources.f10, SWT.NONE));
			keywordTip.setForeground(swtResources.getColor(R.color_gray72));
			
			buildKeywordPanel(composite);
			keywordPanel.setVisible(false);
			
			frameUtil.createSpacer(composite,Integer.valueOf(6));
			
			//优先按接待客服权重分配
			weightButton = createTipButton(composite, SWT.CHECK, "distByWeight", Messages.anti_weight, Messages.anti_weighttip, 0);
			
			// Built hidden. initData's synthetic weightButton event shows it when the loaded flag
			// is set.
			buildWeightTable(composite);
			weightPanel.setVisible(false);
		}
		
		// Each check button shows or hides its table panel. Relaying out the section and the
		// scroll area is needed so the hidden space collapses.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button)e.widget;
				// equals against a null button field is false, so buttons that were not built
				// never match.
				if(button.equals(areaButton)){
					if(button.getSelection()){
						areaPanel.setVisible(true);
					}else{
						areaPanel.setVisible(false);
					}
					composite.layout();
					scrollComposite.refreshLayout();
				}else if(button.equals(keywordButton)){
					if(button.getSelection()){
						// The keyword tip is swapped out while the keyword panel is showing, and
						// shown again when the panel hides.
						if(keywordTip != null){
							keywordTip.setVisible(false);
						}
						keywordPanel.setVisible(true);
					}else{
						if(keywordTip != null){
							keywordTip.setVisible(true);
						}
						keywordPanel.setVisible(false);
					}
					composite.layout();
					scrollComposite.refreshLayout();
				}else if(button.equals(weightButton)){
					if(button.getSelection()){
						weightPanel.setVisible(true);
					}else{
						weightPanel.setVisible(false);
					}
					composite.layout();
					scrollComposite.refreshLayout();
				}else if(button.equals(typeButton)){
					if(button.getSelection()){
						receiverPanel.setVisible(true);
					}else{
						receiverPanel.setVisible(false);
					}
					composite.layout();
					scrollComposite.refreshLayout();
				}
			}
		};
		
		// Only buttons that were built get the listener. The area, keyword and weight buttons
		// depend on increment services.
		if(typeButton != null){
			typeButton.addSelectionListener(selectionAdapter);
		}
		if(areaButton != null){
			areaButton.addSelectionListener(selectionAdapter);
		}
		if(keywordButton != null){
			keywordButton.addSelectionListener(selectionAdapter);
		}
		if(weightButton != null){
			weightButton.addSelectionListener(selectionAdapter);
		}
	}
	
	

	private void buildReceiverTable(Composite parent) {
		// Fixed 552 by 145 table area, indented 15 pixels under typeButton.
		GridData tablePanelGD = new GridData(552, 145);
		tablePanelGD.horizontalIndent = 15;

		List<TableHeadForm> headForms = new ArrayList<TableHeadForm>();
		
		TableHeadForm nameForm = new TableHeadForm();
		nameForm.setTitle(Messages.base_name);
		nameForm.setWidth(Integer.valueOf(90));
		headForms.add(nameForm);
		
		TableHeadForm typeForm = new TableHeadForm();
		typeForm.setTitle("接待访客类型");
		typeForm.setWidth(Integer.valueOf(270));
		headForms.add(typeForm);
		
		receiverTable = createTable(parent, headForms, tablePanelGD);
		// The bordered composite made by createTable. Hiding it hides the table together with its
		// border.
		receiverPanel = (Composite)receiverTable.getParent() ;
	}
	
	private void fillReceiverTable(List<McAutoDistrCustomerForm> customerForms) {
		
		// Nothing to fill when the table was not built.
		if(receiverTable == null) return;
		
		receiverTable.clearItems();
		
		int i = 1;
		if(customerForms != null && customerForms.size() > 0){
			for (McAutoDistrCustomerForm customerInfo : customerForms) {
				KsTableItem item = new KsTableItem(receiverTable, SWT.NONE);
				new KsTableItemCell(item, SWT.NONE, " " + i);
				
				Integer customerId = customerInfo.getCustomerId();
				item.setData(KS.VALUE, customerId);
				new KsTableItemCell(item, KSUtil.getString(customerInfo.getUserName()));
				
				KsTableItemCell cell = new KsTableItemCell(item, "");
				// A four-column grid holds the three receive-type checkboxes in one row.
				cell.setLayout(new GridLayout(4,false));
				// Receive types are comma-separated tokens: tt_pc, tt_mb and tt_wei. A box is
				// checked when its token appears.
				String receiveType = KSUtil.getString(customerInfo.getReceiveType());
				Button pcButton = createButton(cell, SWT.CHECK, "", Messages.anti_pc);
				// Substring tests on the comma-separated receive type. For example, "tt_pc,tt_wei"
				// checks the PC and WeChat boxes and leaves the mobile box clear.
				pcButton.setSelection(receiveType.contains("tt_pc"));
				// The customer id on each box lets the shared selection listener find which form
				// to update.
				pcButton.setData(KS.VALUE,customerId);
				pcButton.addSelectionListener(getSelectionListener());
				Button moveButton = createButton(cell, SWT.CHECK, "", Messages.anti_move);
				moveButton.setSelection(receiveType.contains("tt_mb"));
				moveButton.addSelectionListener(getSelectionListener());
				moveButton.setData(KS.VALUE,customerId);
				Button webChatButton = createButton(cell, SWT.CHECK, "", Messages.anti_webchat);
				webChatButton.setSelection(receiveType.contains("tt_wei"));
				webChatButton.addSelectionListener(getSelectionListener());
				webChatButton.setData(KS.VALUE,customerId);
				
				i++;
			}
		}
		
		
		receiverTable.recalculateColumns();
		receiverTable.refresh();
	}

	
	private void buildAreaTable(Composite parent) {

		List<TableHeadForm> headForms = new ArrayList<TableHeadForm>();
		
		TableHeadForm nameForm = new TableHeadForm();
		nameForm.setTitle(Messages.base_name);
		nameForm.setWidth(Integer.valueOf(90));
		headForms.add(nameForm);
		
		TableHeadForm serviceAreaForm = new TableHeadForm();
		serviceAreaForm.setTitle(Messages.anti_servearea);
		serviceAreaForm.setWidth(Integer.valueOf(170));
		headForms.add(serviceAreaForm);
		
		TableHeadForm noServiceAreaForm = new TableHeadForm();
		noServiceAreaForm.setTitle(Messages.anti_noservearea);
		noServiceAreaForm.setWidth(Integer.valueOf(170));
		headForms.add(noServiceAreaForm);
		
		TableHeadForm operationForm = new TableHeadForm();
		operationForm.setTitle(Messages.base_operate);
		operationForm.setWidth(Integer.valueOf(20));
		headForms.add(operationForm);

		GridData tablePanelGD = new GridData(552, 145);
		tablePanelGD.horizontalIndent = 15;

		// Name, served area, unserved area and an edit column, after the leading number column
		// that createTable adds.
		areaTable = createTable(parent, headForms, tablePanelGD);
		areaPanel = (Composite)areaTable.getParent() ;

	}
	
	
	private void fillAreaTable(List<McAutoDistrCustomerForm> customerForms) {
		
		if(areaTable == null) return;
		
		areaTable.clearItems();
		
		int i = 1;
		if(customerForms != null && customerForms.size() > 0){
			for (McAutoDistrCustomerForm customerInfo : customerForms) {
				KsTableItem item = new KsTableItem(areaTable, SWT.NONE);
				new KsTableItemCell(item, SWT.NONE, " " + i);
				
				// The id as row data makes the mouse listener clone the cached form before opening
				// the area editor on it.
				item.setData(KS.VALUE, customerInfo.getCustomerId());
				
				new KsTableItemCell(item, KSUtil.getString(customerInfo.getUserName()));
				new KsTableItemCell(item, KSUtil.getString(customerInfo.getReceiveArea()));
				new KsTableItemCell(item, KSUtil.getString(customerInfo.getUnserviceArea()));
				
				KsTableItemCell cell = new KsTableItemCell(item, "");
				// Edit link that opens the area editor for this row's agent.
				CLabel clabel_ = projectGuiUtil.createCLabelLink(cell,SWT.NONE, "", R.anti_editor);
				clabel_.setData(KS.TEXT,Messages.base_editor);
				clabel_.setData(KS.VALUE, item);
				clabel_.addMouseListener(getMouseListener());
				
				i++;
			}
		}
		
		areaTable.recalculateColumns();
		areaTable.refresh();
	}

	
	/**
	 * 构建网页关键词界面
	 * @param parent
	 */
	private void buildKeywordPanel(Composite parent) {
		// Holds the type radios, a hint text and the keyword table. The panel itself is what
		// keywordButton shows and hides.
		keywordPanel = new Composite(parent, SWT.NONE);
		keywordPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gd_composite = frameUtil.createGridLayout(1);
		gd_composite.verticalSpacing = 4;
		keywordPanel.setLayout(gd_composite);
		
		// Three columns, one per keyword-type radio.
		final Composite canceltxd = new Composite(keywordPanel, SWT.NONE);
		canceltxd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl_composite_2 = frameUtil.createGridLayout(3);
		gl_composite_2.marginLeft = 10;
		gl_composite_2.horizontalSpacing = 5;
		gl_composite_2.marginTop = 0;
		gl_composite_2.marginBottom = 5;
		gl_composite_2.verticalSpacing = 10;
		canceltxd.setLayout(gl_composite_2);
		
		// The three radios share the name "keywordType" and carry the values 0 (web keyword), 2
		// (mark) and 3 (dialog URL), which are the values stored in the form.
		keywordWebButton = projectGuiUtil.crateKSButton(canceltxd, SWT.RADIO, null, Messages.anti_keyweb);
		// The web radio starts selected. initData then fires the web and mark radios so the
		// columns match the loaded type.
		keywordWebButton.setSelection(true);
		keywordWebButton.setData(KS.VALUE, 0);
		keywordWebButton.setData(KS.NAME,"keywordType");
		
		keywordMarkButton = projectGuiUtil.crateKSButton(canceltxd, SWT.RADIO, null, Messages.anti_keymark);
		keywordMarkButton.setData(KS.VALUE, 2);
		keywordMarkButton.setData(KS.NAME,"keywordType");
		
		KSButton keywordDialogUrlButton = projectGuiUtil.crateKSButton(canceltxd, SWT.RADIO, null, Messages.anti_dialogurl);
		keywordDialogUrlButton.setData(KS.VALUE, 3);
		keywordDialogUrlButton.setData(KS.NAME,"keywordType");
		
		// Hint text that the radio listener swaps between the web, mark and dialog-URL tips.
		final StyledText styledText_1 = projectGuiUtil.createStyledText(keywordPanel, Messages.anti_keytip, 15 ,1); 
		styledText_1.setForeground(swtResources.getColor(R.color_gray72));
		
		List<TableHeadForm> headForms = new ArrayList<TableHeadForm>();
		
		TableHeadForm nameForm = new TableHeadForm();
		nameForm.setTitle(Messages.base_name);
		nameForm.setWidth(Integer.valueOf(90));
		headForms.add(nameForm);
		
		TableHeadForm serviceAreaForm = new TableHeadForm();
		serviceAreaForm.setTitle(Messages.anti_keytak);
		serviceAreaForm.setWidth(Integer.valueOf(170));
		headForms.add(serviceAreaForm);
		
		TableHeadForm noServiceAreaForm = new TableHeadForm();
		noServiceAreaForm.setTitle(Messages.anti_nokeytak);
		noServiceAreaForm.setWidth(Integer.valueOf(170));
		headForms.add(noServiceAreaForm);
		
		TableHeadForm operationForm = new TableHeadForm();
		operationForm.setTitle(Messages.base_operate);
		operationForm.setWidth(Integer.valueOf(30));
		headForms.add(operationForm);
		
		GridData tablePanelGD = new GridData(552, 145);
		tablePanelGD.horizontalIndent = 15;

		// Starts with the web-keyword column titles. rebuildKeywordColumns retitles the middle two
		// columns when the type changes.
		keywordTable = createTable(keywordPanel, headForms, tablePanelGD);
		
		// Only the web and mark radios have this listener. Any event other than the web radio
		// turning on or the mark radio turning on falls through to type 3, the dialog URL,
		// including the event from a radio being turned off.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button)e.widget;
				boolean webSelected = keywordWebButton.getSelection();
				boolean markSelected = keywordMarkButton.getSelection();
				
				int keywordType = 3;
				if( webSelected && button.equals(keywordWebButton)){
					styledText_1.setText(Messages.anti_keytip);
					keywordType = 0;
				}else if( markSelected && button.equals(keywordMarkButton)){
					keywordType = 2;
					styledText_1.setText(Messages.anti_keytip3);
				}else{
					styledText_1.setText(Messages.anti_dialogurltip);
				}
				// The chosen type is stored on editingForm, and the table is rebuilt with matching
				// titles and contents.
				rebuildKeywordColumns(keywordTable, headForms, keywordType);
			}
		};
		
		keywordWebButton.addSelectionListener(selectionAdapter);
		keywordMarkButton.addSelectionListener(selectionAdapter);
	}
	
	
	/**
	 * With null forms the list is re-derived from editingForm for the current site mode. The
	 * middle two columns follow the selected radio: web shows URLs, mark shows tags, and anything
	 * else shows dialog URLs.
	 */
	private void fillKeywordTable(List<McAutoDistrCustomerForm> customerForms) {
		
		// Nothing to fill when the keyword service is absent.
		if(keywordTable == null) return;
		
		keywordTable.clearItems();
		
		int i = 1;
		
		// A null list means the caller wants the list re-derived from editingForm for the current
		// mode.
		if(customerForms == null){
			
			String customerIds = "";
			
			if(siteSelectCheckbox.getSelection()){
				String siteId = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
				if("micrSite".equals(siteId)){
					customerIds = editingForm.getWxCusIds();
				}else if("sdkSite".equals(siteId)){
					customerIds = editingForm.getSdkCusIds();
				}else if("miniappSite".equals(siteId)){
					customerIds = editingForm.getMiniappCusIds();
				}else if("weiboSite".equals(siteId)){
					customerIds = editingForm.getMicroblogCusIds();
				}else if("douYin".equals(siteId)){
					customerIds = editingForm.getDouyinCusIds();
				}else{
					customerIds = editingForm.getSiteAutoDistrCsIds().get(siteId);
					if(customerIds != null && !"".equals(customerIds)){
						customerIds = "," + customerIds;
					}
				}
			}else{
				customerIds = editingForm.getCustomerIds();
				if(customerIds != null && !"".equals(customerIds)){
					customerIds = "," + customerIds;
				}
			}
			// With nothing resolved, customerForms stays null and the table is left empty.
			if(!"".equals(customerIds)){
				customerForms = parseCustomerForms(customerIds);
			}
		}
		
		
		// The radio state, not editingForm, picks which pair of form fields fills the middle two
		// cells.
		boolean showUrl = keywordWebButton.getSelection();
		boolean showTag = keywordMarkButton.getSelection();
		if(customerForms != null && customerForms.size() > 0){
			for (McAutoDistrCustomerForm customerInfo : customerForms) {
				KsTableItem item = new KsTableItem(keywordTable, SWT.NONE);
				new KsTableItemCell(item, SWT.NONE, " " + i);
				
				item.setData(KS.VALUE, customerInfo.getCustomerId());
				
				new KsTableItemCell(item, KSUtil.getString(customerInfo.getUserName()));
				if(showUrl){
					new KsTableItemCell(item, customerInfo.getReceiveUrl());
					new KsTableItemCell(item, customerInfo.getUnserviceUrl());
				}else if(showTag){
					new KsTableItemCell(item, customerInfo.getReceiveTag());
					new KsTableItemCell(item, customerInfo.getUnserviceTag());
				}else{
					new KsTableItemCell(item, customerInfo.getReceiveDialogUrl());
					new KsTableItemCell(item, customerInfo.getUnserviceDialogUrl());
				}
				
				// Edit link that opens the keyword editor for the current keyword type.
				KsTableItemCell cell = new KsTableItemCell(item, "");
				CLabel clabel_ = projectGuiUtil.createCLabelLink(cell,SWT.NONE, "", R.anti_editor);
				clabel_.setData(KS.TEXT,Messages.base_editor);
				clabel_.setData(KS.VALUE, item);
				clabel_.addMouseListener(getMouseListener());
				
				i++;
			}
		}
		
		keywordTable.recalculateColumns();
		keywordTable.refresh();
		
	}
	
	
	
	/**
	 * 按关键词类型重建网页关键词表格的列
	 */
	private void rebuildKeywordColumns(KSTable table,List<TableHeadForm> headForms,int keywordType) {
		int i = 1;
		// Every column is removed, including the number column, so it is re-added first below.
		table.clearColumns();
		
		// This is how the radio choice reaches editingForm: 0 for web, 2 for mark and 3 for dialog
		// URL.
		editingForm.setKeywordType(keywordType);
		
		if(headForms != null){
			// 设置表格头字样
			new KSColumn(table, SWT.NONE, Messages.base_autosn).setSortPriority(50);
			for (TableHeadForm tableheadForm : headForms) {
				// i counts the head forms from 1, so 2 and 3 are the two keyword columns. For
				// example, type 2 titles them anti_takkeymark and anti_nokeymark.
				if(i == 2){
					if(keywordType == 0){
						tableheadForm.setTitle(Messages.anti_keytak);
					}else if(keywordType == 2){
						tableheadForm.setTitle(Messages.anti_takkeymark);
					}else{
						tableheadForm.setTitle(Messages.anti_partakeurl);
					}
					
				}else if(i == 3){
					if(keywordType == 0){
						tableheadForm.setTitle(Messages.anti_nokeytak);
					}else if(keywordType == 2){
						tableheadForm.setTitle(Messages.anti_nokeymark);
					}else{
						tableheadForm.setTitle(Messages.anti_unpartakeurl);
					}
					
				}
				// Titles are written into the shared head forms, which keep the last type's titles
				// until the next rebuild.
				KSColumn column = new KSColumn(table, SWT.NONE, tableheadForm.getTitle());
				Integer width = tableheadForm.getWidth();
				// A missing width falls back to 80, matching createTable.
				if(width == null) width = 80;
				column.setSortPriority(width);
				i++;
			}
		}
		table.recalculateColumns();
		// Refills the rows so the cells match the new column titles.
		fillKeywordTable(null);
	}
	
	
	
	private void buildWeightTable(Composite parent) {

		List<TableHeadForm> headForms = new ArrayList<TableHeadForm>();
		
		TableHeadForm nameForm = new TableHeadForm();
		nameForm.setTitle(Messages.base_name);
		nameForm.setWidth(Integer.valueOf(120));
		headForms.add(nameForm);
		
		TableHeadForm serviceAreaForm = new TableHeadForm();
		serviceAreaForm.setTitle(Messages.anti_weightset);
		serviceAreaForm.setWidth(Integer.valueOf(120));
		headForms.add(serviceAreaForm);
		
		// Narrower table, 320 by 145, with only name and weight columns after the number column.
		GridData tablePanelGD = new GridData(320, 145);
		tablePanelGD.horizontalIndent = 15;

		weightTable = createTable(parent, headForms, tablePanelGD);
		weightPanel = (Composite)weightTable.getParent() ;
	}
	
	
	private void fillWeightTable(List<McAutoDistrCustomerForm> customerForms) {
		
		// Nothing to fill when the weight service is absent.
		if(weightTable == null) return;
		
		weightTable.clearItems();
		
		int i = 1;
		if(customerForms != null && customerForms.size() > 0){
			for (McAutoDistrCustomerForm customerInfo : customerForms) {
				KsTableItem item = new KsTableItem(weightTable, SWT.NONE);
				new KsTableItemCell(item, SWT.NONE, " " + i);
				
				item.setData(KS.VALUE, customerInfo.getCustomerId());
				
				new KsTableItemCell(item, KSUtil.getString(customerInfo.getUserName()));
				
				KsTableItemCell cell = new KsTableItemCell(item, "");
				// The weight box takes up to two characters, and a missing weight is shown as 1.
				Text spinner = new Text(cell, SWT.BORDER);
				spinner.setTextLimit(2);
			 	spinner.setText(String.valueOf(NumberUtils.defaultValue(customerInfo.getReceiveWeight(), 1)));
			 	// The customer id on the text box tells the verify listener which form receives
			 	// the weight.
			 	spinner.setData(KS.VALUE, customerInfo.getCustomerId());
			 	spinner.addListener(SWT.Verify, getTextInputListener());
			 	spinner.setBackground(swtResources.getColor(R.color_white));
			 	GridData spinnerGD = new GridData(60, -1);
				spinner.setLayoutData(spinnerGD);
			 	// Selects the whole value on focus, so typing replaces the existing weight.
			 	spinner.addFocusListener(getFocusListener());
			 	
				i++;
			}
		}
		
		weightTable.recalculateColumns();
		weightTable.refresh();
		
	}
	
	
	/**
	 * A single shared listener. Select-all is deferred with asyncExec so it runs after the focus
	 * change has been fully processed.
	 */
	private FocusListener getFocusListener(){
		// Created once and shared by every weight box. Only Text widgets are acted on.
		if (focusListener == null) {
			focusListener = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					Widget widget = e.widget;
					if(widget instanceof Text){
						final Text text = (Text) widget;
						// Deferred so the select-all runs after the focus change has finished.
						getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								text.selectAll();
								
							}
						});
					}
				}
			};
		}
		return focusListener;
	}
	
	
	private Listener getTextInputListener() {
		if (textInputListener == null) {
			textInputListener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Verify fires before the control's text changes, so it can only veto the
					// insertion. The new value is read later through asyncExec, once the edit has
					// been applied.
					final Control control = (Control) event.widget;
					String text = event.text;
					int keyCode = event.keyCode;
					
					// Every verify event marks the panel changed, including ones that are then
					// rejected.
					setChanged(true);
					// Only the weight boxes are Text widgets. The limit combos skip this
					// first-digit check.
					if(control instanceof Text){
						int start = event.start;
						// Weight boxes only: a typed character at position 0 whose value is below
						// 1, such as "0", is rejected. A keyCode of 0 marks programmatic text,
						// which is let through.
						if(keyCode != 0 && start == 0 && !"".equals(text) && KSUtil.getInt(text) < 1){
							event.doit = false;
							return;
						}
					}
					// Lets the "unlimited" caption through when the combo text is set to it, since
					// it would fail the digits-only check below.
					if(Messages.anti_unplace.equals(text)){
						return;
					}
					
					// Every inserted character must be a digit. For example, pasting "1a" is
					// rejected whole, while a deletion has empty text and passes.
					char[] newchar = new char[text.length()];
					text.getChars(0, newchar.length, newchar, 0);
					for (int i = 0; i < newchar.length; i++) {
						if ('0' > newchar[i] || newchar[i] > '9') {
							event.doit = false;
							return;
						}
					}
					
					// The value is read after the edit has landed. For example, typing "2" after
					// "1" stores 12 as the weight.
					final Display display = control.getDisplay();
					display.asyncExec(new Runnable() {
						public void run() {
							try {
								if(control instanceof Text){
									Text text = (Text)control;
									
									// The customer id stored on the box picks the form. The first
									// edit clones it into modifiedCustomerForms.
									Integer customerId = NumberUtils.object2Integer(control.getData(KS.VALUE));
									
									if(customerId != null){
										McAutoDistrCustomerForm customerForm = getOrCloneCustomerForm(customerId);
										if(customerForm != null){
											customerForm.setReceiveWeight(KSUtil.getInteger(text.getText().trim()));
										}
									}
								}else if(control instanceof Combo){
									Combo combo = (Combo)control;
									// The customer id on the combo, set in fillServerTable, picks
									// the form.
									Integer customerId = KSUtil.getInteger(combo.getData(KS.VALUE));
									String value = combo.getText().trim();
									// Reverse of the display mapping in fillServerTable: the
									// unlimited caption is stored as 100, the forbid caption as 0.
									if(Messages.anti_unplace.equals(value)){
										value = String.valueOf(100);
									}else if(Messages.anti_forbid.equals(value)){
										value = String.valueOf(0);
									}
									// For example, a combo reading "15" stores 15, and the
									// unlimited caption stores 100.
									int limitNum = NumberUtils.object2int(value);
									if(customerId != null){
										McAutoDistrCustomerForm customerForm = getOrCloneCustomerForm(customerId);
										if(customerForm != null){
											customerForm.setLimitNum(limitNum);
										}
									}
								}
							} catch (Exception e) {
								PrintInfoUtil.print("自动分配设置界面的数据出错",e);
							}
						}
					});
				}
			};
		}
		return textInputListener;
	}
	
	/**
	 * The first edit of a customer clones its cached form and records the clone, so
	 * customerFormCache keeps the loaded values and collectData sends only customers that were
	 * actually touched. Returns null when the id is neither modified nor cached.
	 */
	private McAutoDistrCustomerForm getOrCloneCustomerForm(Integer customerId){

		// A clone already in use is returned, so repeated edits accumulate on the same object.
		McAutoDistrCustomerForm customerForm = modifiedCustomerForms.get(customerId);
		if(customerForm != null) return customerForm;
		
		customerForm = customerFormCache.get(customerId);
		try {
			if(customerForm != null){
				// A shallow property clone is made. The clone, not the cached form, is what later
				// edits and collectData see.
				customerForm = (McAutoDistrCustomerForm)BeanUtils.cloneBean(customerForm);
				modifiedCustomerForms.put(customerId, customerForm);
			}
		} catch (Exception e) {
		}
		
		return customerForm;
	}



	/**
	 * 初始化自动分配规则面板
	 * @param parent
	 */
	private void buildAutoRulePanel(Composite parent) {
		// Single column of radios for the distribution order.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gd_composite = frameUtil.createGridLayout(1);
		gd_composite.marginLeft = 18;
		gd_composite.marginTop = 11;
		gd_composite.marginBottom = 0;
		gd_composite.marginRight = 18;
		gd_composite.verticalSpacing = 5;
		composite.setLayout(gd_composite);
		
		Button button = null;
	
		// Radio values are stored as distType: 2 for alternating, 0 for the free-first order, 1
		// for plain order, 3 for random. Screen order does not follow value order.
		button = createTipButton(composite, SWT.RADIO , "distType", Messages.auto_alternateallocating, Messages.auto_alternateallocatingti, 5);
		// The value string stored on each radio is what distType takes when that radio is
		// selected.
		setButtonValue(button, String.valueOf(2));
		
		String tip = Messages.auto_freetmentti;
		button = createTipButton(composite, SWT.RADIO, "distType", Messages.auto_ordertmenfree, tip, 5);
		setButtonValue(button, String.valueOf(0));
		
		button = 	createTipButton(composite, SWT.RADIO, "distType", Messages.auto_ordertment, Messages.auto_ordertmentti, 5);
		setButtonValue(button, String.valueOf(1));
		
		// The last radio passes 0 as its final argument where the others pass 5.
		button = createTipButton(composite, SWT.RADIO, "distType", Messages.auto_randomassortment,Messages.auto_randomassortmentti, 0);
		setButtonValue(button, String.valueOf(3));
		
	}
	
	
	/**
	 * 将button的值设置
	 * 
	 * @param button
	 * @param value
	 */
	private void setButtonValue(Button button, String value) {
		// Disposed or null buttons are skipped.
		if(button != null && !button.isDisposed()){
			button.setData(KS.VALUE, value);
		}
	}

	/**
	 * Builds a bordered table panel with a leading row-number column. Head forms without a width
	 * get 80.
	 */
	private KSTable createTable(Composite parent, List<TableHeadForm> headForms,GridData tablePanelGD){
		// Double-buffered bordered panel. It becomes the table's parent and the unit that callers
		// show and hide.
		Composite tablePanel = new Composite(parent, SWT.DOUBLE_BUFFERED);
		tablePanel.setLayoutData(tablePanelGD);
		FillLayout tablePanelFL = new FillLayout();
		tablePanelFL.marginWidth = 2;
		tablePanelFL.marginHeight = 2;
		tablePanel.setLayout(tablePanelFL);
		// Draws the one-pixel grey border inside the two-pixel margin, matching the server table
		// panel.
		tablePanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Composite cp = (Composite) e.widget;
				GC gc = e.gc;
				gc.setForeground(swtResources.getColor(R.color_graycf));
				Rectangle clientArea = cp.getClientArea();
				gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
			}
		});
		
		// Row selection is ignored. Edits come through the per-cell widgets and labels.
		KSTable table = new KSTable(tablePanel, SWT.NONE) {
			@Override
			public void onItemSelected(KsTableItem item) {
			}
		};
		
		table.setHeaderImage(swtResources.getImage(R.insideBar_tableHead));
		table.setRowHeight(28);
		
		// 设置表格头字样
		new KSColumn(table, SWT.NONE, Messages.base_autosn).setSortPriority(50);
		
		// One column per head form, after the number column. A null list leaves only the number
		// column.
		if(headForms != null){
			for (TableHeadForm tableheadForm : headForms) {
				KSColumn column = new KSColumn(table, SWT.NONE, tableheadForm.getTitle());
				Integer width = tableheadForm.getWidth();
				if(width == null) width = 80;
				column.setSortPriority(width);
			}
		}
		
		return table;
	}
	
	
	
	
	// ====================================客户选择事件监听器==================================
	private SelectionAdapter getSelectionListener() {
		// Created once and shared by the limit combos and the receive-type checkboxes.
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Widget widget = e.widget;
					
					// Any pick marks the panel changed, even when no customer form is found.
					setChanged(true);
					if(widget instanceof Combo){
						Combo combo = (Combo)widget;
						
						Integer customerId = KSUtil.getInteger(combo.getData(KS.VALUE));
						
						int limitNum = 0;
						String value = combo.getText();
						// Same caption mapping as the verify listener. For example, picking "20"
						// stores 20 and the unlimited caption stores 100.
						if(Messages.anti_unplace.equals(value)){
							value = String.valueOf(100);
						}else if(Messages.anti_forbid.equals(value)){
							value = String.valueOf(0);
						}
						
						limitNum = NumberUtils.object2int(value);
						
						if(customerId != null){
							McAutoDistrCustomerForm customerForm = getOrCloneCustomerForm(customerId);
							if(customerForm != null){
								customerForm.setLimitNum(limitNum);
							}
						}
					}else if(widget instanceof KSButton){
						// The checkbox caption tells which receive-type token is toggled.
						KSButton ksBtn = (KSButton)widget;
						String text = ksBtn.getLabelText();
						
						// The customer id stored on the checkbox in fillReceiverTable identifies
						// whose receive type changes.
						Integer customerId = KSUtil.getInteger(ksBtn.getData(KS.VALUE));
						if(customerId != null){
							McAutoDistrCustomerForm customerForm = getOrCloneCustomerForm(customerId);
							if(Messages.anti_move.equals(text)){
								updateReceiveType(ksBtn, customerForm,"tt_mb");
							}else if(Messages.anti_pc.equals(text)){
								updateReceiveType(ksBtn, customerForm,"tt_pc");
							}else if(Messages.anti_webchat.equals(text)){
								updateReceiveType(ksBtn, customerForm,"tt_wei");
							}
						}
						
					}
				}
			};
		}
		return selectionListener;
	}

	private void updateReceiveType(Button button,
			McAutoDistrCustomerForm customerForm,String stype) {
		// Works on the clone returned by getOrCloneCustomerForm, so the cached form keeps the
		// loaded receive type.
		String receiveType = customerForm.getReceiveType();
		// Adding appends the token after a comma, or sets it alone when the type is empty.
		if(button.getSelection()){
			// For example, "" with tt_mb checked becomes "tt_mb", and "tt_pc" with tt_wei checked
			// becomes "tt_pc,tt_wei".
			if(KSUtil.isEmpty(receiveType)){
				customerForm.setReceiveType(stype);
			}else{
				customerForm.setReceiveType(receiveType + "," + stype);
			}
		}else{
			// Removal works on the list with a leading comma. For example, "tt_pc,tt_mb" with
			// tt_pc removed becomes ",tt_pc,tt_mb", then ",tt_mb", then "tt_mb".
			if(("," + receiveType).contains("," + stype)){
				receiveType = ("," + receiveType).replace("," + stype, "");
				if(KSUtil.isNotEmpty(receiveType)){
					receiveType = receiveType.substring(1);
				}
				// The trimmed list is written back only when the token was found.
				customerForm.setReceiveType(receiveType);
			}
		}
	}

	private MouseListener getMouseListener(){
		// Created once. It handles the edit, delete and move labels in every table.
		if(mouseListener == null){
			mouseListener = new MouseClickListener(){
				@Override
				public void mouseClick(MouseEvent e) {
					Widget widget = e.widget;
					if(widget instanceof CLabel){
						CLabel clallabel = (CLabel)widget;
						// Every label handled here stores its row item under KS.VALUE.
						final KsTableItem item = (KsTableItem) clallabel.getData(KS.VALUE);
						
						final KSTable table = item.getTable();
						String text = KSUtil.getString(clallabel.getData(KS.TEXT));
						
						if(item != null && !item.isDisposed()){ 
							Object itemValue = item.getData(KS.VALUE);
							
							McAutoDistrCustomerForm customerInfo = null;
							// Area and keyword rows hold the customer id. Server rows hold the
							// form placed there by fillServerTable.
							if(itemValue instanceof Integer){
								customerInfo = getOrCloneCustomerForm(KSUtil.getInteger(itemValue));
							}else if(itemValue instanceof McAutoDistrCustomerForm){
								customerInfo = (McAutoDistrCustomerForm)itemValue;
							}
							if(customerInfo != null){
								Integer customerId = customerInfo.getCustomerId();
								// Area and keyword edit links open an editor on the modified
								// clone, so edits made there are sent by collectData.
								if(table.equals(areaTable)){//点击编辑则弹出地区设置框
									// The caption passed to the editor tells it to edit areas.
									AutoAreaKeyEdite serviceArea = new AutoAreaKeyEdite(AutoAssign2015.this, customerInfo,Messages.anti_area);
									serviceArea.open();
								}else if(table.equals(keywordTable)){
									boolean webSelected = keywordWebButton.getSelection();
									boolean markSelected = keywordMarkButton.getSelection();
									
									// The editor's mode follows the radio: web keyword, mark, or
									// dialog URL when neither is selected.
									String keyType = Messages.anti_dialogurl;
									if(webSelected){
										keyType = Messages.anti_keyweb;
									}else if(markSelected){
										keyType = Messages.anti_keymark;
									}
									
									AutoAreaKeyEdite serviceArea = new AutoAreaKeyEdite(AutoAssign2015.this,customerInfo,keyType );
									serviceArea.open();
								}else if(Messages.base_del.equals(text)){
									// Only server rows have delete and move links, so these
									// branches act on the current agent list.
									setChanged(true);
									// Deletion works on the list with a leading and a trailing comma
									// and removes ",id,". For example, "3,7,9" with 7 deleted becomes
									// ",3,7,9,", then ",3,9", then "3,9". Deleting the only id stores "".
									String customerStrId = ","+String.valueOf(customerInfo.getCustomerId());
									// The list for the current mode is read with a leading comma
									// added, and siteKey is kept so the result goes back to the
									// same list.
									String customerIds = "";
									Map<String,String> siteAutoDistrCsIds = null;
									
									String siteKey = null;
									
									if(siteSelectCheckbox.getSelection()){
										siteKey = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
										if("micrSite".equals(siteKey)){
											customerIds = "," + editingForm.getWxCusIds();
										}else if("sdkSite".equals(siteKey)){
											customerIds = "," + editingForm.getSdkCusIds();
										}else if("miniappSite".equals(siteKey)){
											customerIds = "," + editingForm.getMiniappCusIds();
										}else if("weiboSite".equals(siteKey)){
											customerIds = "," + editingForm.getMicroblogCusIds();
										}else if("douYin".equals(siteKey)){
											customerIds = "," + editingForm.getDouyinCusIds();
										}else{
											siteAutoDistrCsIds = editingForm.getSiteAutoDistrCsIds();
											customerIds = "," + siteAutoDistrCsIds.get(siteKey);
										}
									}else{
										customerIds = "," + editingForm.getCustomerIds();
									}
									
									
									customerIds = (customerIds + ",").replace(customerStrId + ",", ",");
									customerIds = customerIds.substring(0, customerIds.length() - 1);
									if(KSUtil.isNotEmpty(customerIds)){
										customerIds = customerIds.substring(1);
									}
									
									// siteAutoDistrCsIds is non-null only for site keys outside
									// the five fixed ones, so this writes back to the same list
									// that was read above.
									if(siteAutoDistrCsIds != null){
										siteAutoDistrCsIds.put(siteKey, customerIds);
									}else if("micrSite".equals(siteKey)){
										editingForm.setWxCusIds(customerIds);
									}else if("sdkSite".equals(siteKey)){
										editingForm.setSdkCusIds(customerIds);
									}else if("miniappSite".equals(siteKey)){
										editingForm.setMiniappCusIds(customerIds);
									}else if("weiboSite".equals(siteKey)){
										editingForm.setMicroblogCusIds(customerIds);
									}else if("douYin".equals(siteKey)){
										editingForm.setDouyinCusIds(customerIds);
									}else{
										editingForm.setCustomerIds(customerIds);
									}
									
									// Tables are rebuilt from the shortened list, so the deleted
									// agent leaves every table.
									refreshTables(customerIds);
								}else if(Messages.base_moveup.equals(text)){//上移
									setChanged(true);
									// -1 moves the row up one and 1 moves it down one. moveItem
									// ignores moves past either end.
									moveItem(table, item, customerId, -1);
								}else if(Messages.base_movedown.equals(text)){//下移
									setChanged(true);
									moveItem(table, item, customerId, 1);
								}
							}
						}
					}
				}
			};
		}
		return mouseListener;
	}
	
	private void moveItem(KSTable table,KsTableItem item, Integer customerId,int add){

		// The row's position in the server table, which matches its position in the id list.
		int index = table.indexOfItem(item);
		int nextIndex = index + add;
		
		Map<String,String> siteAutoDistrCsIds = null;
		String siteKey = null;
		
		String customerIds = "";
		if(siteSelectCheckbox.getSelection()){//站点选择
			siteKey = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
			if("micrSite".equals(siteKey)){
				customerIds = editingForm.getWxCusIds();
			}else if("sdkSite".equals(siteKey)){
				customerIds = editingForm.getSdkCusIds();
			}else if("miniappSite".equals(siteKey)){
				customerIds = editingForm.getMiniappCusIds();
			}else if("weiboSite".equals(siteKey)){
				customerIds = editingForm.getMicroblogCusIds();
			}else if("douYin".equals(siteKey)){
				customerIds = editingForm.getDouyinCusIds();
			}else{
				siteAutoDistrCsIds = editingForm.getSiteAutoDistrCsIds();
				customerIds = siteAutoDistrCsIds.get(siteKey);
			}
		}else{
			customerIds = editingForm.getCustomerIds();
		}
		
		// The current list is read in the same way as in the delete handler, so the move applies
		// to the list on screen.
		List<String> customerIdlist = KSUtil.string2ListString(customerIds);
		
		// The table row index equals the position in the id list, because the server table is
		// built in id-list order and parseCustomerForms has already dropped and saved away unknown
		// ids. Out-of-range moves, such as moving the first row up or the last row down, leave
		// everything unchanged.
		if((index >= 0 && index < customerIdlist.size()) && (nextIndex >= 0 && nextIndex < customerIdlist.size() && index != nextIndex)){

			if(index > nextIndex ){
				// For adjacent rows, removing at index and inserting at nextIndex swaps the pair.
				// For example, ids "3,5,7" with 7 moved up gives index 2 and nextIndex 1, so 7 is
				// removed to leave [3,5] and inserted at 1 to give "3,7,5".
				customerIdlist.add(nextIndex, customerIdlist.remove(index));
				int space = index - nextIndex;
				if(space > 1){
					customerIdlist.add(index, customerIdlist.remove(nextIndex + 1));
				}
			}else if(index < nextIndex){
				// Moving down mirrors moving up. For example, "3,5,7" with 3 moved down gives
				// index 0 and nextIndex 1, so 5 is removed and inserted at 0 to give "5,3,7".
				customerIdlist.add(index, customerIdlist.remove(nextIndex));
				int space = nextIndex - index;
				if(space > 1){
					customerIdlist.add(nextIndex, customerIdlist.remove(index + 1));
				}
			}

			// The reordered ids are joined back into a string and stored in the same list they
			// were read from.
			customerIds = KSUtil.list2String(customerIdlist);
			
			if(siteAutoDistrCsIds != null && siteKey != null){
				siteAutoDistrCsIds.put(siteKey, customerIds);
			}else if("micrSite".equals(siteKey)){
				editingForm.setWxCusIds(customerIds);
			}else if("sdkSite".equals(siteKey)){
				editingForm.setSdkCusIds(customerIds);
			}else if("miniappSite".equals(siteKey)){
				editingForm.setMiniappCusIds(customerIds);
			}else if("weiboSite".equals(siteKey)){
				editingForm.setMicroblogCusIds(customerIds);
			}else if("douYin".equals(siteKey)){
				editingForm.setDouyinCusIds(customerIds);
			}else{
				editingForm.setCustomerIds(customerIds);
			}
			
			// Remembered so fillServerTable re-selects the moved row after the rebuild.
			highlightedCustomerId = customerId;
			
			// The rebuild shows the new order in every table and reselects the moved row.
			refreshTables(customerIds);
		}
		
	}
	
	
	/**
	 * Returns the form as loaded, or null before initData's callback has delivered one.
	 */
	public McAutoDistributeForm getDistributeForm() {
		return distributeForm;
	}
	
	/**
	 * Stores ids in the list for the current mode: the fixed site field, the siteAutoDistrCsIds
	 * entry for other site keys, or the general list when site mode is off.
	 */
	public void saveSiteCustomerIds(String customerStrIds){
		// Any failure, for example editingForm still being null, is only logged.
		try {
			String siteKey = null;
			Map<String,String> siteAutoDistrCsIds = null;
			
			// The site key is read only in site mode. Otherwise siteKey stays null and the general
			// list is written.
			if(siteSelectCheckbox.getSelection()){
				siteKey = KSUtil.getString(SWTUtil.getComboValue(sourceSiteCombo));
				
				// The five fixed keys have dedicated fields, so only other keys go into
				// siteAutoDistrCsIds.
				if(!"micrSite".equals(siteKey) && !"sdkSite".equals(siteKey) && !"weiboSite".equals(siteKey)
						&& !"douYin".equals(siteKey) && !"miniappSite".equals(siteKey)){
					siteAutoDistrCsIds = editingForm.getSiteAutoDistrCsIds();
				}
			}
			
			if(siteAutoDistrCsIds != null && siteKey != null){
				// The map here is editingForm's copied map, so distributeForm is not touched.
				siteAutoDistrCsIds.put(siteKey, customerStrIds);
			}else if("micrSite".equals(siteKey)){
				editingForm.setWxCusIds(customerStrIds);
			}else if("sdkSite".equals(siteKey)){
				editingForm.setSdkCusIds(customerStrIds);
			}else if("miniappSite".equals(siteKey)){
				editingForm.setMiniappCusIds(customerStrIds);
			}else if("weiboSite".equals(siteKey)){
				editingForm.setMicroblogCusIds(customerStrIds);
			}else if("douYin".equals(siteKey)){
				editingForm.setDouyinCusIds(customerStrIds);
			}else{
				editingForm.setCustomerIds(customerStrIds);
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print("设置接待客服",e);
		}
	}
}
