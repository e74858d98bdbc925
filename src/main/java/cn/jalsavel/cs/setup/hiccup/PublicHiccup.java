/*
 * Base for the auto-reply and robot setting pages. It lays out the shared frame: a header with a
 * language combo and an optional site combo, a filter strip or robot title, and a margined panel
 * that each subclass fills through createPanelContent. It also supplies helpers for remark boxes
 * with a filter switch, button groups and time conversion. Language and site selections live in
 * static fields shared by all instances, so an accepted change in one page's combo updates the
 * shared index and reselects it in every other live combo. A change is accepted only when
 * getValidationError returns null; beforeSelectionChange and afterSelectionChange run around the
 * update of the page's own language or siteId field.
 */
package cn.jalsavel.cs.setup.hiccup;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class PublicHiccup extends SetDataBaseImpl {

	protected HiccupShell hiccupShell;
	/**
	 * Each header adds its language combo here and none is ever removed, so the loops over this
	 * list skip null and disposed entries; languageIndex -1 means the stored language has not been
	 * read yet.
	 */
	protected static List<Combo> languageCombos = new ArrayList<Combo>();
	protected static int languageIndex = -1;

	/**
	 * Site combos are shared the same way; siteIndex starts at 0, so the first site is preselected
	 * until a user picks another.
	 */
	protected static List<Combo> siteCombos = new ArrayList<Combo>();
	protected static int siteIndex = 0;
	
	/**
	 * Per-page copy of the current selection, refreshed when the header is built and after each
	 * accepted change.
	 */
	protected Integer siteId;
	protected String language;
	/**
	 * withSite adds the site combo to the header; robot swaps the filter strip for the robot title
	 * and widens the right margin.
	 */
	protected boolean withSite;
	protected  boolean robot;
	
	protected Label hintLabel;
	protected Combo languageCombo;
	protected Combo siteCombo;
	protected Label languageLabel;
	
	/**
	 * Filter switch state, toggled through filterLabel; filterLabel stays null unless
	 * createRemarkBox has been called.
	 */
	private boolean filterOn2;
	private Label filterLabel;
	
	/**
	 * The one highlighted button among those made by createFilterButton, or null before any click.
	 */
	private CLabel selectedButton;
	

	public void setHiccupShell(HiccupShell hiccupShell) {
		this.hiccupShell = hiccupShell;
	}

	protected PublicHiccup(Composite parent) {
		super(parent);
	}

	protected PublicHiccup(Composite parent, boolean WithSite, boolean robot) {
		super(parent);
		this.withSite = WithSite;
		this.robot = robot;
	}

	@Override
	public void buildFields(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		// Robot pages get a title strip instead of the filter strip.
		if (robot) {
			createRobotTitle(panel);
		}else {
			createFilterPanel(panel);
		}
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		KsEnableVisiblePanel ksPanel = new KsEnableVisiblePanel(panel,SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(1);
		gridLayout.marginTop = 6;
		gridLayout.marginLeft = 25;
		if (robot) {
			// Robot pages use a right margin of 87 pixels; the other pages use 33.
			gridLayout.marginRight = 87;
		} else {
			gridLayout.marginRight = 33;
		}
		gridLayout.verticalSpacing = 5;
		ksPanel.setLayout(gridLayout);
		ksPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Subclass widgets are created first, so they are already under parent when
		// bindModifyListener(parent) runs.
		createPanelContent(ksPanel);
		bindModifyListener(parent);
		// Done after binding, so the language and site combos end up with no Modify listeners at
		// all.
		if (siteCombo!=null) {
			SWTUtil.removeListener(siteCombo, SWT.Modify, siteCombo.getListeners(SWT.Modify));
		}
		if (languageCombo !=null && !languageCombo.isDisposed()) {
			SWTUtil.removeListener(languageCombo, SWT.Modify, languageCombo.getListeners(SWT.Modify));
		}
	}

	@Override
	protected void createHeader(final Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		Image image = swtResources.getImage(R.hiccup_title);
		main.setBackgroundImage(image);
		main.setBackgroundMode(SWT.INHERIT_FORCE);
		// Nine columns: a filler label, the language label and combo, the optional site label and
		// combo, then the trailing default grid label.
		GridLayout layout = new GridLayout(9, false);
		main.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = image.getBounds().height;
		main.setLayoutData(data);
		// This empty label grabs the spare horizontal space, pushing the combos to the right edge.
		Label label = projectGuiUtil.createLabel(main);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.CENTER;
		label.setLayoutData(data);
		languageLabel = projectGuiUtil.createRightLabel(main, Messages.base_language + "：");
		languageCombo = frameUtil.createLanguageCombo(main, null);
		// Only the first header built reads the saved language from myDao; later headers reuse the
		// shared index so every page shows the same language.
		if(languageIndex==-1){
			String languageid = myDao.getLanguage();
			frameUtil.selectComboItem(languageCombo, languageid);
			languageIndex = languageCombo.getSelectionIndex();
			language = languageid;
		}else{
			languageCombo.select(languageIndex);
			language = getSelectedLanguage();
		}
		// Recreates the shared list if it was set to null.
		if(languageCombos==null){
			languageCombos = new ArrayList<Combo>();
		}
		languageCombos.add(languageCombo);
		languageCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				//点击下拉框背景验证
				String message = getValidationError();
				// A non-null message blocks the change, so a page never switches language while
				// its current input is invalid.
				if (message==null) {
					beforeSelectionChange();
					// The shared index is updated before afterSelectionChange runs, so the hook
					// and other pages see the new language.
					languageIndex = languageCombo.getSelectionIndex();
					language = getSelectedLanguage();
					afterSelectionChange();
					if(languageCombos!=null){
						// For example, if two pages are open and index 2 is chosen in one, the
						// other combo is also set to index 2.
						for (Combo combo : languageCombos) {
							if (combo!=null && !combo.isDisposed()) {
								combo.select(languageIndex);
							}
						}
					}
				}else {
					// Rejected: the combo snaps back to the last accepted index and the validation
					// message is shown.
					languageCombo.select(languageIndex);
					KSValidateDialog.showPrompt(parent.getShell(), message);
				};
			}
		});
		if(withSite){
			label = projectGuiUtil.createRightLabel(main, Messages.mysetup_source_site + "：");
			siteCombo = frameUtil.createSiteCombo(main);
			PrintInfoUtil.print("---siteCombo: -----"+siteCombo+"  siteIndex: "+siteIndex);
			// If no site combo could be created, the method returns here, skipping the selection
			// listener and the trailing grid label.
			if(siteCombo==null) return ;
			siteCombo.select(siteIndex);
			siteId = getSelectedSiteId();
			// Registered only after the shared siteIndex is applied, so a new combo starts in step
			// with the others.
			siteCombos.add(siteCombo);
			siteCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent arg0) {
					//点击下拉框背景验证
					String message = getValidationError();
					if (message==null) {
						beforeSelectionChange();
						siteIndex = siteCombo.getSelectionIndex();
						siteId = getSelectedSiteId();
						afterSelectionChange();
						if(siteCombos!=null){
							for (Combo combo : siteCombos) {
								if (combo!=null && !combo.isDisposed()) {
									combo.select(siteIndex);
								}
							}
						}
					}else {
						siteCombo.select(siteIndex);
						KSValidateDialog.showPrompt(parent.getShell(), message);
					};
				}
			});
		}
		// Last cell of the nine-column header row.
		frameUtil.createDefaultGridLabel(main);
	}

	/**
	 * 创建过滤开关面板
	 */
	protected void createFilterPanel(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(3);
		// Same left and right margins as the remark box, so their contents line up.
		layout.marginLeft = 24;
		layout.marginRight = 33;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Starts empty; setHintText fills it later.
		hintLabel = projectGuiUtil.createLabel(panel, "");
		GridData data = new GridData();
		data.horizontalSpan = 2;
		hintLabel.setLayoutData(data);
		// iconLabel is an inherited field; here it is placed right-aligned in the third column
		// beside the two-column hint.
		iconLabel = projectGuiUtil.createLabel(panel, SWT.RIGHT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalSpan = 1;
		data.horizontalAlignment = SWT.RIGHT;
		iconLabel.setLayoutData(data);
		iconLabel.setImage(swtResources.getImage(R.hiccup_filter));
		onSetup();
	}
	protected void createRobotTitle(Composite parent){
		// Without a title no strip is built and hintLabel stays null, so setHintText has no effect
		// on robot pages.
		if(title!=null) {
			Composite panel = new Composite(parent, SWT.NONE);
			GridLayout layout = frameUtil.createGridLayout(1);
			layout.marginLeft = 24;
			layout.marginRight = 33;
			layout.marginTop = 4;
			layout.marginBottom = 0;
			panel.setLayout(layout);
			panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			hintLabel = projectGuiUtil.createLabel(panel, SWT.NONE,Messages.mysetup_robottitle);
		}
	}
	/**
	 * 设置提示语
	 * @param hint
	 */
	protected void setHint(String language,String hint){
		// Always passes true for defaultLanguage.
		setHintText(language, hint, true);
	}
	protected void setHintText(String language,String hint,boolean defaultLanguage){
		// A null hint or a missing or disposed label leaves the label untouched.
		if(hint!=null && hintLabel!=null && !hintLabel.isDisposed()){
			hintLabel.setText(hint);
			hintLabel.setForeground(swtResources.getColor(R.color_gray8));
		}
	}
	/**
	 * Each subclass places its own widgets inside the margined panel built by buildFields.
	 */
	protected abstract void createPanelContent(Composite parent);

	/**
	 * 获取当前语言环境
	 */
	protected String getSelectedLanguage() {
		// Returns an empty string when the combo is missing or disposed, or when the lookup
		// throws.
		String languageid = "";
		if (languageCombo!=null && !languageCombo.isDisposed()){
			try{
				int languageIndex = languageCombo.getSelectionIndex();
				// Language ids are stored as combo data keyed by the index as text, for example
				// index 2 under "2"; with no selection the key is "-1", for which SWT returns
				// null.
				languageid = (String) languageCombo.getData(languageIndex+"");
			}catch (Throwable e) {
				PrintInfoUtil.print(e);
			}
		}
		return languageid;
	}

	/**
	 * 获取当前站点
	 */
	protected Integer getSelectedSiteId() {
		// Returns null when no site combo exists or the lookup throws.
		Integer siteId = null;
		if(siteCombo==null) return siteId;
		try {
			int siteIndex = siteCombo.getSelectionIndex();
			// Site ids use the same index-as-text keys as languages and are converted to Integer
			// by NumberUtils.
			siteId = NumberUtils.object2Integer(siteCombo.getData(siteIndex + ""));
		} catch (Throwable e) {
			PrintInfoUtil.print(e);
		}
		return siteId;
	}

	/**
	 * Builds a header strip with the tip text and, below it, a two-column row with the given title
	 * and a line image.
	 */
	protected void createTipPanel(Composite parent,String title) {
		Composite composite = new Composite(parent, SWT.NONE);
		Image image = swtResources.getImage(R.hiccup_title);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = image.getBounds().height;
		composite.setBackgroundImage(image);
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout(1, false));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		CLabel messageLabel = projectGuiUtil.createCLabel(composite,Messages.mcrioautotip,R.microImg_sigh);
		messageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL, GridData.CENTER, true, true));
		GridLayout gridLayout = null;
		Composite bodyComposite = new Composite(parent, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 15;
		gridLayout.verticalSpacing = 0;
		bodyComposite.setLayout(gridLayout);
		Label hint = projectGuiUtil.createLabel(bodyComposite,SWT.NONE, title);
		// This local label is not the hintLabel field, so setHintText does not reach it.
		Label hintLabel = projectGuiUtil.createLabel(bodyComposite,SWT.NONE);
		hintLabel.setImage(swtResources.getImage(R.person_line));
	}

	/**
	 * 创建留言框
	 */
	protected Text createRemarkBox(Composite parent, String title) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(3);
		layout.marginLeft = 24;
		layout.marginRight = 33;
		layout.verticalSpacing = 10; // 控件之间的垂直间距
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The title takes the first two of three columns; the filter switch sits right-aligned in
		// the third.
		Label cue = projectGuiUtil.createLabel(panel, SWT.NONE, title);
		cue.setForeground(swtResources.getColor(R.color_gray8));
		GridData data = new GridData();
		data.horizontalSpan = 2;
		cue.setLayoutData(data);
		filterLabel = projectGuiUtil.createLabel(panel, SWT.RIGHT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalSpan = 1;
		data.horizontalAlignment = SWT.RIGHT;
		filterLabel.setLayoutData(data);
		filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				// While the button is held, the pressed image matches the current state
				// (filterDown when on, down when off).
				Label label = (Label) e.widget;
				if (filterOn2) { // 开启状态
					label.setImage(swtResources.getImage(R.hiccup_filterDown));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_down));
				}
			}
			@Override
			public void mouseClick(MouseEvent e) {
				Label label = (Label) e.widget;
				// Chooses the image for the state after the toggle below: an active switch turns
				// gray, an inactive one shows the filter image.
				if (filterOn2) {
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_filter));
				}
				// 更改状态
				filterOn2 = !filterOn2;
				// Called after the flag flips, so the dialog state is refreshed from the new
				// value.
				refreshDialogState();
			}
		};
		filterLabel.addMouseListener(mouseClickListener);
		MouseTrackAdapter mouseTrackAdapter = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				Label label = (Label) e.widget;
				if (filterOn2) {
					label.setImage(swtResources.getImage(R.hiccup_filterEnter));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}
			@Override
			public void mouseExit(MouseEvent e) {
				Label label = (Label) e.widget;
				// Leaving restores the resting image, the same pair setFilterOn2 uses: filter when
				// on, gray when off.
				if (filterOn2) {
					label.setImage(swtResources.getImage(R.hiccup_filter));
				}else{
					label.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
		};
		filterLabel.addMouseTrackListener(mouseTrackAdapter);
		Text remark;
		remark = projectGuiUtil.createText(panel, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 10;
		data.horizontalSpan = 3;
		data.heightHint = 90;
		remark.setBackground(swtResources.getColor(R.color_white));
		remark.setLayoutData(data);
		// Input is capped at 500 characters; the box spans all three columns and is 90 pixels
		// tall.
		remark.setTextLimit(500);
		createDefaultArrowButton(panel);
		return remark;
	}

	/**
	 * 设置是否开启默认过滤
	 * @param on true:开启 false:关闭
	 */
	protected void setFilterOn2(boolean on) {
		// The flag is always stored; the image changes only if createRemarkBox has already made
		// the label.
		if (filterLabel != null) {
			if (on) {
				filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
			} else {
				filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
			}
		}
		filterOn2 = on;
	}

	/**
	 * 语言，或者站点改变之前触发操作
	 */
	public void beforeSelectionChange(){}
	
	/**
	 * 语言，或者站点改变之后触发操作
	 */
	public void afterSelectionChange(){}
	
	/**
	 * 返回页面shell对象
	 */
	public Shell getDialogShell() {
		// setHiccupShell must be called first, or this throws a NullPointerException.
		return hiccupShell.getShell();
	}
	/**
	 * 返回开关状态(true-开启，false-关闭)
	 */
	public boolean isFilterOn2() {
		return filterOn2;
	}
	
	protected CLabel createFilterButton( Composite parent, String text ){
		// Sized to the unselected background image; clicking routes through selectButton, so the
		// buttons act as one single-choice group.
		final CLabel button = projectGuiUtil.createCLabel( parent, SWT.CENTER, text );
		GridData data = new GridData( SWT.FILL, GridData.END, false, true );
		Image image=swtResources.getImage(R.code_buttonnon);
		data.widthHint = image.getBounds().width;
		data.heightHint = image.getBounds().height;
		button.setFont( swtResources.getBoldFont(FontResources.f10) );
		button.setForeground((swtResources.getColor(R.color_white)));
		button.setLayoutData( data );
		button.setBackground(image);
		button.addMouseListener( new MouseClickListener(){
			@Override
			public void mouseClick( MouseEvent event ){
				selectButton( button );
			}
		} );
		return button;
	}
	protected void selectButton( CLabel button ){
		// Clicking the already selected button does nothing and does not call onButtonSelected
		// again.
		if( button==null || button.equals( selectedButton ) ){
			return;
		}
		// The previously selected button goes back to the unselected image with white text, unless
		// it has been disposed.
		if( selectedButton!=null && !selectedButton.isDisposed() ){
			selectedButton.setBackground( swtResources.getImage( R.code_buttonnon ) );
			selectedButton.setForeground(swtResources.getColor(R.color_white));
		}
		selectedButton = button;
		selectedButton.setBackground( swtResources.getImage( R.code_buttonsel ) );
		selectedButton.setForeground(swtResources.getColor(R.color_black));
		// Subclass hook, called only when the selection actually changes.
		onButtonSelected( button );
	}
	protected void onButtonSelected( CLabel button ){}
	public CLabel getSelectedButton(){
		return selectedButton;
	}
	/**
	 * 将小时、分钟转换为分钟数
	 * @param hours 小时
	 * @param minute 分钟
	 * @return 分钟数
	 */
	public Integer toMinutes(Integer hours, Integer minute) {
		// A null part counts as zero: for example hours 2 and minute 15 give 135, and two nulls
		// give 0.
		int result = 0;
		if (hours != null) {
			result = hours * 60;
		}
		if (minute != null) {
			result += minute;
		}
		return result;
	}
	/**
	 * 将分钟数转换为小时、分钟
	 * @param time 分钟数
	 * @return Integer[]的元素顺序为：0-小时，1-分钟；time为null时元素为null
	 */
	public Integer[] toHoursAndMinutes(Integer time) {
		// Integer division and remainder: 135 gives [2, 15], -75 gives [-1, -15], and null leaves
		// both elements null.
		Integer[] result = new Integer[2];
		if (time != null) {
			int h = time / 60;
			int m = time % 60;
			result[0] = h;
			result[1] = m;
		}
		return result;
	}
}
