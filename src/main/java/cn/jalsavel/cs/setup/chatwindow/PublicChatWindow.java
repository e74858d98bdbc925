/*
 * Base class for the pages of the chat-window settings dialog. It offers builders for a page
 * header, preview-link rows, language and source-site combos, a banner with a filter toggle, and
 * arrow buttons. `bindShell` links a page to its `ChatWindowShell` and that shell's controller.
 * Edits reach the dialog through `markChanged`, called by `addChangeListener` and by the filter
 * toggle. `markChanged` turns on the dialog's Apply button only when the page is bound, the
 * `updating` flag is true and the dialog has finished loading. Subclasses implement `loadData` and
 * may override the empty hooks `initData`, `reset`, `getValidationError`, `onButtonClick` and
 * `onDataChanged`.
 */
package cn.jalsavel.cs.setup.chatwindow;

import cn.jalsavel.cs.controller.setup.ChatWindowCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class PublicChatWindow extends PublicShell implements SetData{
	
	/**
	 * Shell of the parent composite, captured at construction and returned by `getParentShell`.
	 */
	private Shell shell;
	
	/**
	 * Null until `bindShell` is called. While it is null, `setModified` and `markChanged` do
	 * nothing.
	 */
	protected ChatWindowShell chatWindowShell;
	
	/**
	 * Must be set to true before `createLanguageRow` runs, otherwise no language combo is created
	 * and `languageCombo` stays null. `getSelectedLanguage` needs that combo to exist.
	 */
	protected boolean languageEnabled = false;
	
	protected ChatWindowCtrl ctrl;
	
	private Composite headerComposite;
	
	protected Combo languageCombo;
	
	/**
	 * Assigned by both `createLanguageRow` and `createBanner`, so if a page calls both, the later
	 * call wins.
	 */
	protected Combo sourceSiteCombo;
	
	/**
	 * Created only by `createBanner`. `setFilterState` needs it to exist.
	 */
	protected Label filterLabel;
	
	// false while a page fills its controls from its form, so the fill does not mark the dialog changed
	private boolean updating = true;
	
	protected PublicChatWindow(Composite parent) {
		super(parent);
		shell = parent.getShell();
	}
	
	/**
	 * Reads the controller from the shell, so it must be called after the shell's `createBody` has
	 * created it.
	 */
	public void bindShell(ChatWindowShell chatWindowShell) {
		this.chatWindowShell = chatWindowShell;
		this.ctrl = chatWindowShell.getCtrl();
	}
	
	/**
	 * Builds a two-column header with a bold title and an image label, and returns the title
	 * label. Each call replaces `headerComposite`.
	 */
	protected Label createTitleLabel(Composite parent, String text) {
		headerComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = frameUtil.createGridLayout(2);
		layout.marginLeft = 25;
		headerComposite.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		headerComposite.setLayoutData(layoutData);
		Label titleLabel = projectGuiUtil.createLabel(headerComposite, SWT.NONE, text);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		projectGuiUtil.createCLabel(headerComposite).setImage(swtResources.getImage(R.code_photoplace));
		return titleLabel;
	}
	
	/**
	 * Row with a grey hint followed by a lookup link. A click passes `target` and the bound shell
	 * to `MainCtrl.openPreview`.
	 */
	protected CLabel createLookupRow(Composite parent, String tip, final String target) {
		Composite rowComp = new Composite(parent, SWT.NONE);
		rowComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = 40;
		rowComp.setLayout(layout);
				
		projectGuiUtil.createRightLabel(rowComp, tip).setForeground(swtResources.getColor(R.color_gray72));
		CLabel lookupButton = projectGuiUtil.createCLabelLink(rowComp, SWT.NONE, Messages.chat_lookup, null);
		lookupButton.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent arg0) {
				MainCtrl.getInstance().openPreview(target, chatWindowShell);
			}
		});
		return lookupButton;
	}
	
	protected void createLanguageRow(Composite parent) {
		Composite rowComp = new Composite(parent, SWT.NONE);
		rowComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Six columns. A width-filling empty label pushes the rest to the right. With the language
		// combo it uses 1 + 2 + 1 + 2 = 6 cells; without it, 4 cells.
		GridLayout layout = new GridLayout(6, false);
		layout.marginRight = 30;
		rowComp.setLayout(layout);
		
		projectGuiUtil.createLabel(rowComp).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if(languageEnabled) {
			projectGuiUtil.createRightLabel(rowComp, Messages.base_languagetype);
			languageCombo = frameUtil.createLanguageCombo(rowComp, null);
		}
		
		frameUtil.createDefaultGridLabel(rowComp);
        projectGuiUtil.createRightLabel(rowComp, Messages.mysetup_source_site+"：");
		sourceSiteCombo = frameUtil.createSiteCombo(rowComp);
		((GridData)sourceSiteCombo.getLayoutData()).widthHint = 80;
	}
	
	protected void createBanner(Composite parent, String title, String desc, String img, String tip, final String target) {
		// Banner 58 pixels high in 3 columns. Row one holds the logo (spanning two rows), the
		// title and the source-site row. Row two holds the description with its link and the
		// filter label.
		Composite subPanel = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 58;
		subPanel.setLayoutData(layoutData);
		subPanel.setBackgroundImage(swtResources.getImage(R.auto_barback));
		subPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = frameUtil.createGridLayout(3);
		layout.marginLeft = 15;
		layout.marginRight = 20;
		layout.marginBottom = 5;
		subPanel.setLayout(layout);
		
		CLabel logoLabel = projectGuiUtil.createCLabel(subPanel);
		GridData logoLayoutData = new GridData();
		logoLayoutData.verticalSpan = 2;
		logoLabel.setLayoutData(logoLayoutData);
		logoLabel.setImage(swtResources.getImage(img));
		
		Label titleLabel = projectGuiUtil.createLabel(subPanel, SWT.NONE, title);
		titleLabel.setFont(swtResources.getBoldFont(FontResources.f11));
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,false, true));
		
		Composite sourceSiteRowComp = new Composite(subPanel, SWT.NONE);
		sourceSiteRowComp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,false, true));
		sourceSiteRowComp.setLayout(new GridLayout(2, false));
        projectGuiUtil.createRightLabel(sourceSiteRowComp, Messages.mysetup_source_site+"：");
		// Writes the same `sourceSiteCombo` field that `createLanguageRow` uses.
		sourceSiteCombo = frameUtil.createSiteCombo(sourceSiteRowComp);
		((GridData)sourceSiteCombo.getLayoutData()).widthHint = 80;
		
		Composite descComp = new Composite(subPanel, SWT.NONE);
		descComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		descComp.setLayout(frameUtil.createGridLayout(2));
		CLabel descLabel  = projectGuiUtil.createCLabel(descComp, SWT.NONE, desc);
		descLabel.setForeground(swtResources.getColor(R.color_gray72));
		descLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));
		CLabel tipLabel  = projectGuiUtil.createCLabelLink(descComp, SWT.NONE, tip, null);
		tipLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent arg0) {
				MainCtrl.getInstance().openPreview(target, chatWindowShell);
			}
		});
				
		/** 筛选切换标记 **/
		filterLabel = projectGuiUtil.createLabel(subPanel);
		// The "value" entry holds the toggle's on/off state as a Boolean and starts as on. Every
		// mouse handler in `addFilterToggle` unboxes it, so it must be set before any mouse event.
		filterLabel.setData("value", true);
		filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		addFilterToggle(filterLabel);
	}
	
	/**
	 * Each state has three images. On uses filter at rest, `filterEnter` on hover and `filterDown`
	 * when pressed. Off uses gray at rest, enter on hover and down when pressed.
	 */
	protected void addFilterToggle(final Label filterLabel) {
		filterLabel.addMouseListener(new MouseClickListener() {
			public void mouseDown(MouseEvent paramMouseEvent) {
				if ((Boolean)filterLabel.getData("value")) {
					filterLabel.setImage(swtResources.getImage(R.hiccup_filterDown));
				} else {
					filterLabel.setImage(swtResources.getImage(R.hiccup_down));
				}
			}
			
			@Override
			public void mouseClick(MouseEvent paramMouseEvent) {
				// A click flips the state and shows the new state's resting image. For example,
				// true becomes false and the image becomes gray.
				boolean status = (Boolean)filterLabel.getData("value");
				if (!status) {
					filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
				} else {
					filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
				}
				filterLabel.setData("value", !status);
				// Only turns on Apply if the conditions in `markChanged` hold.
				markChanged();
			}
			
		});
		filterLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent paramMouseEvent) {
				if ((Boolean)filterLabel.getData("value")) {
					filterLabel.setImage(swtResources.getImage(R.hiccup_filterEnter));
				} else {
					filterLabel.setImage(swtResources.getImage(R.hiccup_enter));
				}
			}
			
			public void mouseExit(MouseEvent paramMouseEvent) {
				if ((Boolean)filterLabel.getData("value")) {
					filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
				} else {
					filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
				}
			}
			
		});		
	}
	
	/**
	 * Sets the state from code without calling `markChanged`, so filling the page from loaded data
	 * does not count as a change.
	 */
	protected void setFilterState(boolean status) {
		filterLabel.setData("value", status);
		if (status) {
			filterLabel.setImage(swtResources.getImage(R.hiccup_filter));
		} else {
			filterLabel.setImage(swtResources.getImage(R.hiccup_gray));
		}
	}
	
	protected KSArrowBtn createDefaultButton(Composite parent) {
		return createArrowButton(parent, Messages.base_default);
	}
	
	/**
	 * The extra margins apply only when the text equals the default-button label. A click passes
	 * the button text to `onButtonClick`, so subclasses tell buttons apart by their label.
	 */
	protected KSArrowBtn createArrowButton(Composite parent, final String text) {
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(1, false);
		if(Messages.base_default.equals(text)) {
			layout.marginLeft = 25;
			layout.marginBottom = 15;
		}
		row.setLayout(layout);
		
		KSArrowBtn saveBtn = new KSArrowBtn(row, SWT.NONE);
		saveBtn.setText(text);
		saveBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event paramEvent) {
				onButtonClick(text);
			}
		});
		return saveBtn;
	}
	
	/**获取选中的来源站点ID*/
	public Integer getSelectedSiteId() {
        // The site combo stores each item's data under its index as a string; for example, item 2
        // is stored under "2". The method returns null when nothing is selected or when the
        // conversion throws, and the exception is logged.
        int selectionIndex = sourceSiteCombo.getSelectionIndex();
        Integer SiteId = null;
        try {
             if (selectionIndex >= 0) {
            	 SiteId = NumberUtils.object2Integer(sourceSiteCombo.getData(selectionIndex + ""));
             }
        }catch (Exception e) {
        	PrintInfoUtil.print(e);
        }
        return SiteId;
    }
	
	/**获取选中的语言*/
	public String getSelectedLanguage() {
        // Uses the same index-string key scheme as the site combo. The result is null when nothing
        // is selected, and the value found is logged.
        int selectionIndex = languageCombo.getSelectionIndex();
        String language = null;
        try {
             if (selectionIndex >= 0) {
            	 language = (String)languageCombo.getData(selectionIndex + "");
             }
             PrintInfoUtil.print("=============language: "+language);
        }catch (Exception e) {
        	PrintInfoUtil.print(e);
        }
        return language;
    }
	
	//========回调方法===================================================================
	
	@Override
	public void initData() {
		
	}
	
	/**
	 * Abstract, so every page must supply its own loading.
	 */
	public abstract void loadData();
	
	@Override
	public void reset() {
		
	}
	
	@Override
	public String getValidationError() {
		return null;
	}
	
	/**
	 * Empty by default. `createArrowButton` calls it with the clicked button's text.
	 */
	protected void onButtonClick(String text) {
		
	}
	
	protected void onDataChanged() {
		
	}
	
	/**
	 * Ignores null or disposed controls and stores the name under the "name" key.
	 */
	protected void setControlName(Control control,String name) {
		if(control != null && !control.isDisposed()) {
			control.setData("name",name);
		}
	}
	
	/**
	 * Ignores null or disposed controls and stores the value under the "value" key.
	 */
	protected void setControlValue(Control control,String value) {
		if(control != null && !control.isDisposed()) {
			control.setData("value",value);
		}
	}
	
	public Shell getParentShell() {
		return shell;
	}
	
	public void addChangeListener(Control control) {
		// Attaches a modify listener through `SWTUtil.addDeepChildrenModifyListener`. Each
		// callback calls `markChanged`, and reported exceptions are ignored.
		SWTUtil.addDeepChildrenModifyListener(control, new KsCommCommand() {
			@Override
			public void doCallback(Object result) {
				markChanged();
			}
			@Override
			public void doException(Throwable t) {
			}
		});
	}
		
	/**
	 * 外嵌窗口控制
	 * @param modified
	 */
	public void setModified(boolean modified) {
		// Sets Apply directly, with no check of `isConfirmed` or `updating`, unlike `markChanged`.
		if(chatWindowShell != null) {
			chatWindowShell.setApplyEnabled(modified);
		}
	}
		
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
	
	public void markChanged() {
		// Turns on Apply only when the page is bound, `updating` is true, the dialog has confirmed
		// its load and Apply is currently off. Repeated calls change nothing.
		if(chatWindowShell != null && updating) {
			if(chatWindowShell.isConfirmed() && !chatWindowShell.isApplyEnabled()) {
				chatWindowShell.setApplyEnabled(true);
			}
		}
	}
	
	public Composite createRequiredHint(Composite parent) {
		// Small two-column composite: a spacer followed by a red asterisk.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData());
		composite.setLayout(frameUtil.createGridLayout(2));
		frameUtil.createSpacer(composite, Integer.valueOf(3));
		projectGuiUtil.createLabel(composite, SWT.NONE, "*").setForeground(swtResources.getColor(R.color_red));
		return composite;
	}
	
}
