/*
 * Builds a personal-settings page with five sections (dialogue ordering, automatic timers,
 * colours, hotkeys, default switches), fills them from PersonSetCtrl and writes edits back.
 * createContent lays out the sections, calls initData to load values into widgets found by their
 * KS.NAME data, and only then binds the modify listener. getValue later collects the same widgets
 * and saves them in three batches. The usedHotkeys list and colorValues map are shared by loading
 * and by the key and click handlers, which use them to refuse duplicate hotkeys and clashing
 * colours. onScroll and initExtraUi keep the left navigation in step by giving one section
 * stateKey 2 and the others 0.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * 个人设置：对话排序，自动状态设置，色彩设置，快捷键设置，对话开关设置
 */
public class PersonDialogue extends ClientPanel2015{

	/**
	 * Controller singleton set in the constructor; every config read, default lookup and save on
	 * this page goes through it.
	 */
	private PersonSetCtrl personSetCtrl;

	/**
	 * Section containers returned by createSectionPanel; onScroll and initExtraUi compare their
	 * bounds and set their stateKey data.
	 */
	private Composite autoTimePanel,colorPanel,hotkeyPanel,switchPanel,orderPanel;	//自动设置定时器、色彩设置、快捷键设置、默认开关设置、对话排序
	
	private Map<String,Object> valueMap;
	/**背景色标签*/
	private Label shakeBgLabel,robotLabel;
	/**色彩标签Map*/
	private Map<String,String> colorValues = new HashMap<String,String>();
	/**快捷键名称*/
	private String hotkeyDataKey = "hotkey";
	/**自定义快捷键，存放的是keycode*/
	private List<String> usedHotkeys = new ArrayList<String>();
	
	public PersonDialogue(Composite parent, int style) {
		super(parent, style);
		
		// Obtained once; the default buttons' listeners and getValue all use this same instance.
		personSetCtrl = PersonSetCtrl.getInstance();
	}
	
	@Override
	public void createContent(Composite contentPanel) {
        
        // Counts the sections as they are created, so the five calls below pass 0 to 4 in display
        // order.
        int pageNum = 0;
		
		orderPanel = createSectionPanel(contentPanel, Messages.bar_ordering, pageNum++);
		createOrderPanel(orderPanel);
		// Only the ordering and auto-timer sections start with state 2; the colour, hotkey and
		// switch sections get no state value until a scroll or navigation click sets one.
		orderPanel.setData(stateKey, Integer.valueOf(2));
        
        autoTimePanel = createSectionPanel(contentPanel, Messages.bar_autotime, pageNum++);
        createAutoTimePanel(autoTimePanel);
        autoTimePanel.setData(stateKey, Integer.valueOf(2));
        
        colorPanel = createSectionPanel(contentPanel, Messages.bar_colorset, pageNum++);
        createColorPanel(colorPanel);
		
        hotkeyPanel = createSectionPanel(contentPanel, Messages.bar_hotkeysinis, pageNum++);
        createHotkeyPanel(hotkeyPanel);
		
		switchPanel = createSectionPanel(contentPanel, Messages.bar_duswitch, pageNum++);
		createSwitchPanel(switchPanel);
		
		//初始化透明区域大小
		int tmpHeight = ((communal.getBounds().height - 155) - switchPanel.computeSize(-1, -1).y);
		// The filler height is the communal frame height minus 155 minus the switch section's
		// preferred height. For example, a 700-pixel frame and a 200-pixel switch section give a
		// 345-pixel blank composite after the last section. A result of zero or less adds nothing.
		if(tmpHeight>0) {
			Composite clearPanel = new Composite(contentPanel,SWT.NONE);
			GridData tmpData = new GridData(GridData.FILL_HORIZONTAL);
			tmpData.heightHint = tmpHeight;
			clearPanel.setLayoutData(tmpData);
		}
		
		//初始化数据
		initData();
		
		// Called after initData, so the stored values are already in the widgets before these
		// listeners are attached.
		bindModifyListener(contentPanel);
	}
	
	/**
	 * All five radio buttons share the name "a_orrule", which is also listed in getSwitchKeys, so
	 * the ordering rule is loaded and saved together with the switch values. Each button's
	 * KS.VALUE holds the name of a DIALOGUESORTING constant, and each is followed by an
	 * explanation text indented 15 pixels.
	 */
	private void createOrderPanel(Composite pPanel){
    	Composite orderPanel = new KsEnableVisiblePanel(pPanel,SWT.NONE);
        GridLayout gridLayout = frameUtil.createGridLayout(1);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 18;
        gridLayout.marginRight = 5;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 8;
        orderPanel.setLayout(gridLayout);
        orderPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Reused for every radio button; each one is configured right after it is created.
        KSButton button = null;
        int indentLen = 15;
        button = createButton(orderPanel, SWT.RADIO, "a_orrule", "新到对话置顶");
        button.setData(KS.VALUE, KSKey.DIALOGUESORTING.TIME.name());
        projectGuiUtil.createStyledText(orderPanel,"新到对话的访客位于列表第一位",indentLen,1);
        
        button = createButton(orderPanel, SWT.RADIO, "a_orrule", "新到消息置顶");
        button.setData(KS.VALUE, KSKey.DIALOGUESORTING.DIALOGUE.name());
        projectGuiUtil.createStyledText(orderPanel,"无论访客是否已开口, 只要有新到信息的访客位于列表第一位",indentLen,1);
        
        button = createButton(orderPanel, SWT.RADIO, "a_orrule", "未开口访客，新到信息置顶");
        button.setData(KS.VALUE, KSKey.DIALOGUESORTING.NOTOPENDIALOGUE.name());
        projectGuiUtil.createStyledText(orderPanel,"只针对未开口访客, 新到消息才置顶, 已开口访客新到消息不置顶",indentLen,1);

        button = createButton(orderPanel, SWT.RADIO, "a_orrule", "新到消息或对话置顶");
        button.setData(KS.VALUE, KSKey.DIALOGUESORTING.NEWAWAY.name());
        projectGuiUtil.createStyledText(orderPanel,"新到一条对话或者新到一条消息的访客位于列表第一位",indentLen,1);
        
        button = createButton(orderPanel, SWT.RADIO, "a_orrule", "当前对话置顶");
        button.setData(KS.VALUE, KSKey.DIALOGUESORTING.CURDIALOGUE.name());
        projectGuiUtil.createStyledText(orderPanel,"当前对话位于列表第一位，其他按对话创建时间倒序排列",indentLen,1);
		
	}
	
	/**
	 * One check box, "a_ndia_v", followed by an explanation text that spans both grid columns.
	 */
	private void createSwitchPanel(Composite pPanel){
    	Composite openPanel = new KsEnableVisiblePanel(pPanel,SWT.NONE);
        GridLayout gridLayout = frameUtil.createGridLayout(2);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 18;
        gridLayout.marginRight = 18;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 8;
        openPanel.setLayout(gridLayout);
        openPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        
    	createButton(openPanel, SWT.CHECK, "a_ndia_v", Messages.bar_longdia);
    	// The text is read-only, disabled and gray, so it only shows bar_longdiatip and takes no
    	// input.
    	StyledText tdText = projectGuiUtil.createStyledText(openPanel,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        tdText.setLineSpacing(3);
        GridData tdData = new GridData(GridData.FILL_HORIZONTAL);
        tdData.horizontalSpan = 2;
        tdText.setLayoutData(tdData);
        tdText.setEnabled(false);
        tdText.setForeground(swtResources.getColor(R.color_gray72));
        tdText.setText(Messages.bar_longdiatip);
	}
	
	
	/**
	 * Clears usedHotkeys first because fillHotkey adds every loaded keycode. Without the reset, a
	 * reload would keep old codes and the key handler would reject keys that are actually free.
	 * Loading ends with setDirty(false), so freshly loaded values do not count as pending changes.
	 */
	@Override
	public void initData() {
		/*
		 * 自动状态，自动开关数据
		 */
		usedHotkeys.clear();
		// One lookup with getSwitchKeys serves the auto-timer, switch and ordering sections,
		// because the names of all three sections' widgets are in that single key list.
		Map Map = personSetCtrl.getConfigValues(getSwitchKeys());		// 根据键读数据
		frameUtil.fillValues(autoTimePanel, Map);
		frameUtil.fillValues(switchPanel, Map);
		frameUtil.fillValues(orderPanel, Map);
		/*
		 * 色彩设置 数据
		 */
		Map tmpMap = personSetCtrl.getConfigValues(getColorKeys());
		// Besides setting swatch backgrounds and check states, fillColors records the two
		// chat-status colours in colorValues for the conflict checks in addColorPicker.
		fillColors(colorPanel,tmpMap);
		
		/*
		 * 快捷键数据
		 */
		Map hotkeyMap = personSetCtrl.getShortcutKeys();
		// The shortcut map's values are arrays: index 0 is the stored keycode and index 1 is the
		// displayed text (see fillHotkey).
		fillHotkeys(hotkeyPanel, hotkeyMap);
		
		
		setDirty(false);
	}
	
	/**
	 * Returns null when the content is not built, when there are no edits, and after a real save.
	 * When isCache is set and edits are pending, it returns {"validate": false} and saves nothing.
	 */
	@Override
	public Map<String, Object> getValue(boolean isCache) {
		if (contentComposite == null) {
			return null;
		}
		boolean isChanged = isDirty();// 验证是否有修改
		
		// Example: isCache true with pending edits returns the validate map. isCache true with no
		// edits skips both branches and reaches the final null.
		if (isCache && isChanged) {//保存缓存
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("validate", false);
			return result;
		}
		if (isChanged) {
			HashMap<String,Object> tmpMap = new HashMap<String,Object>();
			// The three sections are collected into one map, matching the single getSwitchKeys
			// lookup used to load them.
			frameUtil.collectValues(switchPanel, tmpMap);
			frameUtil.collectValues(autoTimePanel, tmpMap);
			frameUtil.collectValues(orderPanel, tmpMap);
			//保存自动状态、自动开关数据
			personSetCtrl.saveConfigValues(getShell(),tmpMap);
			// After the timer and switch batch, the controller is asked to refresh and the socket
			// controller's idle monitor is started. The colour batch below only asks for a
			// refresh.
			personSetCtrl.scheduleRefresh();
			SocketCtrl.getInstance().startIdleMonitor();
			
			// A new map keeps the colour entries out of the batch already saved.
			tmpMap = new HashMap<String,Object>();
			collectColors(colorPanel,tmpMap);
			//保存色彩数据
			personSetCtrl.saveConfigValues(getShell(),tmpMap);
			personSetCtrl.scheduleRefresh();
			//1.保存快捷键盘值
			Map<String,Object> map = new HashMap<String,Object>();
			// Each hotkey field contributes its name mapped to the keycode string stored under
			// hotkeyDataKey, not to the "Ctrl+Alt+..." text it shows.
			collectHotkeys(hotkeyPanel,map);
			PrintInfoUtil.print("-------map: "+map.size());
			personSetCtrl.saveConfigValues(getShell(),map);
			//2.初始化快捷键
			KSVerShell shell = MainCtrl.getInstance().getMainShell();
			shell.getKsMessage().refreshHotKeys();
			shell.setHotKey();
			return null;
		}
		return null;
	}
	
	/**滚动条滚动，左面的导航跟着变化******/
	@Override
	protected void onScroll(Event event){
		// The ordering section is tested against the scroll origin itself. The other sections are
		// tested against infoPoint, and the first section whose bounds contain the point wins.
		// Example: origin y 400 and a colour section at y 350 with height 300 (auto-timer bounds
		// not containing y 450) puts (20, 450) inside the colour section, so the colour section is
		// marked.
		Point scrollPoint = scrollComposite.getOrigin();
		Rectangle orderRectangle,autoTimeRectangle, colorRectangle,hotkeyRectangle, switchRectangle;
		orderRectangle = orderPanel.getBounds();
		autoTimeRectangle = autoTimePanel.getBounds();
		colorRectangle = colorPanel.getBounds();
		hotkeyRectangle = hotkeyPanel.getBounds();
		switchRectangle = switchPanel.getBounds();
		Composite tmpRect = null;
		// Probe point 20 pixels from the left and 50 pixels below the top of the visible area.
		Point infoPoint = new Point(20, scrollPoint.y + 50);
		if (orderRectangle.contains(scrollPoint)) {
			tmpRect = orderPanel;
			orderPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, orderPanel);
		} else if (autoTimeRectangle.contains(infoPoint)) {
			tmpRect = autoTimePanel;
			autoTimePanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, autoTimePanel);
		} else if (colorRectangle.contains(infoPoint)) {
			tmpRect = colorPanel;
			colorPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, colorPanel);
		} else if (hotkeyRectangle.contains(infoPoint)) {
			tmpRect = hotkeyPanel;
			hotkeyPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, hotkeyPanel);
		} else if (switchRectangle.contains(infoPoint)) {
			tmpRect = switchPanel;
			switchPanel.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, switchPanel);
		}
		// tmpRect = null表示没有需要展开的内容
		if (tmpRect != null) {
			// Every section except the matched one is reset to 0, so at most one section holds 2
			// afterwards.
			if(!tmpRect.equals(autoTimePanel)) {
				autoTimePanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!tmpRect.equals(colorPanel)) {
				colorPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!tmpRect.equals(hotkeyPanel)) {
				hotkeyPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!tmpRect.equals(switchPanel)) {
				switchPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!tmpRect.equals(orderPanel)) {
				orderPanel.setData(stateKey, Integer.valueOf(0));
			}
			// All five are redrawn because any of them may have changed state.
			autoTimePanel.redraw();
			colorPanel.redraw();
			hotkeyPanel.redraw();
			switchPanel.redraw();
			orderPanel.redraw();
		}
	}
	
	
	/**手动设置,点击左面导航图片时联动**/
	@Override
	public void initExtraUi(Composite object) {
		// A null argument, or a composite that is none of the five sections, changes nothing.
		if (object == null) {
			return;
		}
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		ScrollBar scrollBar = scrollComposite.getVerticalBar();// 滚动条
		// The bar's minimum is used as the offset when converting the section's y position into a
		// scroll-bar selection.
		int min = scrollBar.getMinimum();
		scrollBar.getSelection();
		Rectangle infoRectangle = null;
		if (object.equals(orderPanel)) {
			infoRectangle = orderPanel.getBounds();
			orderPanel.setData(stateKey, Integer.valueOf(2));
		} else if (object.equals(autoTimePanel)) {
			infoRectangle = autoTimePanel.getBounds();
			autoTimePanel.setData(stateKey, Integer.valueOf(2));
		} else if (object.equals(colorPanel)) {
			infoRectangle = colorPanel.getBounds();
			colorPanel.setData(stateKey, Integer.valueOf(2));
		} else if (object.equals(hotkeyPanel)) {
			infoRectangle = hotkeyPanel.getBounds();
			hotkeyPanel.setData(stateKey, Integer.valueOf(2));
		} else if (object.equals(switchPanel)) {
			infoRectangle = switchPanel.getBounds();
			switchPanel.setData(stateKey, Integer.valueOf(2));
		}
		// infoRectangle = null表示没有需要展开的内容
		if (infoRectangle != null) {
			if(!object.equals(autoTimePanel)) {
				autoTimePanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!object.equals(colorPanel)) {
				colorPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!object.equals(hotkeyPanel)) {
				hotkeyPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!object.equals(switchPanel)) {
				switchPanel.setData(stateKey, Integer.valueOf(0));
			}
			if(!object.equals(orderPanel)) {
				orderPanel.setData(stateKey, Integer.valueOf(0));
			}
			autoTimePanel.redraw();
			colorPanel.redraw();
			hotkeyPanel.redraw();
			switchPanel.redraw();
			orderPanel.redraw();
			// Example: a section at y 600 with minimum 0 sets the selection to 600 and the origin
			// to (x, 590), leaving the section top 10 pixels below the top of the view.
			scrollBar.setSelection((infoRectangle.y - min));
			scrollComposite.setOrigin(new Point(infoRectangle.x,infoRectangle.y - 10));
		}
	}
	
	/**色彩设置******/
	private void createColorPanel(Composite pPanel) {
		// A two-column grid: each colour row sits in the left column, and its preview link or a
		// blank label fills the right column.
		Composite colorMainPanel = new Composite(pPanel, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(2);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 18;
        gridLayout.marginRight = 18;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        colorMainPanel.setLayout(gridLayout);
        colorMainPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // The swatch's KS.NAME is set after creation; fillColors and collectColors find it by that
        // name. The hex argument is only the starting background until fillColors applies the
        // stored colour.
        Label tmpLabel  = createColorItem(colorMainPanel,Messages.bar_dialoglistvisitornamecolor_myvisitor,"a_dsn_my_e","#06f85b");
        tmpLabel.setData(KS.NAME,"a_dsn_my");
        
        tmpLabel  = createColorItem(colorMainPanel,Messages.bar_dialoglistvisitornamecolor_collvisitor,"a_dsn_co_e","#0006ff");
        tmpLabel.setData(KS.NAME,"a_dsn_co");
        
        tmpLabel  = createColorItem(colorMainPanel,Messages.bar_dialoglistvisi_viscolor,"a_vis_en","#ff73f0");
        tmpLabel.setData(KS.NAME,"a_vis_cl");
        
        // Kept in a field because addColorPicker compares the chat-status swatches against this
        // label's background, and this label against the colorValues entries.
        shakeBgLabel  = createColorItem(colorMainPanel,Messages.bar_dialoglistshakecolor_set,"a_dsc_b_e","#A0D9F6");
        shakeBgLabel.setData(KS.NAME,"a_dsc_b");
        
        // The chat-status swatches are named "a_dl_vb_s" and "a_dl_vb_d", the two names that
        // fillColor and addColorPicker record in colorValues.
        createDualColorItem(colorMainPanel,Messages.bar_chatstatus1,Messages.bar_chatstatus2,"a_dl_vb_e","a_dl_vb_s","a_dl_vb_d");
        
        String tmpOpenDialog = myDao.getStringConfigValue("odl");
        int tmps = KSUtil.getInt(tmpOpenDialog);
        // Config "odl" decides which one of two dual rows is built: the flashing-font pair
        // "a_dsc_f..." when the value is empty, true, or the integer 1 or 3, otherwise the
        // background pair "a_dcc...". Example: "3" builds the flashing pair. getColorKeys lists
        // both sets, but only the built row's widgets are filled and collected.
        if(KSUtil.isEmpty(tmpOpenDialog) || KSUtil.isTrue(tmpOpenDialog) || (tmps==1||tmps==3)){//鼠标悬停页面抖动
	        createDualColorItem(colorMainPanel,Messages.bar_dialoglistshakecolor_fontcolor1,Messages.bar_dialoglistshakecolor_fontcolor2,"a_dsc_f_e","a_dsc_f1","a_dsc_f2");
        }else{
	        createDualColorItem(colorMainPanel,Messages.bar_background,Messages.bar_prbackground,"a_dcc_e","a_dcc_b","a_dcc_sb");
        }
        
        // Built with isIcon false, so this row gets no preview link; a blank label fills the right
        // column instead.
        robotLabel  = buildColorItem(colorMainPanel,"机器人接待对话回答不好/不会回答背景闪烁色","a_robote","#A0D9F6",false);
        robotLabel.setData(KS.NAME,"a_robotf");
        
    	// Restores defaults for every colour key and calls setDirty(true), so the next getValue
    	// saves them. fillColors also refreshes colorValues from the defaults.
    	addDefaultButton(colorMainPanel,new Listener() {
    		public void handleEvent(Event event)  {
    			Map Map = personSetCtrl.getDefaultConfigs(getColorKeys());
    			fillColors(colorMainPanel,Map);
    			setDirty(true);
    		}
    	});
        
	}

	/**
	 * Builds a four-column row: check box, first swatch, tip label, second swatch. Neither swatch
	 * gets a starting background here; each shows what fillColors applies.
	 */
	private void createDualColorItem(Composite colorDiaPanel,String labelName,String tip,String btnName,String blinkName,String statusName) {
        Composite colorPanel = new Composite(colorDiaPanel, SWT.NONE);
        colorPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        colorPanel.setLayout(new GridLayout(4,false));
        
        KSButton oButton = createButton(colorPanel,SWT.CHECK,btnName,labelName);
        
        Label olabel = projectGuiUtil.createLabel(colorPanel, SWT.BORDER | SWT.CENTER);
        GridData gridData = new GridData(30, 10);
        gridData.verticalAlignment = SWT.CENTER;
        olabel.setLayoutData(gridData);
        olabel.setCursor(swtResources.getCursor(KS.HAND));//设置光标形状
        if(blinkName!=null) {
        	olabel.setData(KS.NAME,blinkName);
        }
        // Both swatches share the row's check box, so picking a colour on either one ticks it.
        addColorPicker(oButton,olabel);
        
        olabel = projectGuiUtil.createLabel(colorPanel,SWT.NONE,tip);
        olabel.setFont(swtResources.getFont("微软雅黑", FontResources.f9, SWT.NORMAL));
        
        olabel = projectGuiUtil.createLabel(colorPanel, SWT.BORDER | SWT.CENTER);
        gridData = new GridData(30, 10);
        gridData.verticalAlignment = SWT.CENTER;
        olabel.setLayoutData(gridData);
        olabel.setCursor(swtResources.getCursor(KS.HAND));//设置光标形状
        if(blinkName!=null) {
        	olabel.setData(KS.NAME,statusName);
        }
        addColorPicker(oButton,olabel);
        // The preview link goes into the parent grid's right column and is keyed by the row's
        // title.
        createPreviewLink(colorDiaPanel,labelName);
    }
	
	private Label createColorItem(Composite contentComposite,String labelName,String btnName,String blinkColorVal) {
		// Always adds a preview link in the right column.
		return buildColorItem(contentComposite,labelName,btnName,blinkColorVal,true);
	}
    
	/**
	 * Returns the swatch label so the caller can give it its KS.NAME. The parent cell next to the
	 * row always gets either a link or an empty label; without it, the next row would slide into
	 * the right column of the parent's two-column grid.
	 */
	private Label buildColorItem(Composite contentComposite,String labelName,String btnName,String blinkColorVal,boolean isIcon) {
		Composite colorDiaPanel = new Composite(contentComposite, SWT.NONE);
        colorDiaPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        colorDiaPanel.setLayout(new GridLayout(2,false));
        
        KSButton oButton = createButton(colorDiaPanel,SWT.CHECK,btnName,labelName);
        
        Label olabel = projectGuiUtil.createLabel(colorDiaPanel, SWT.BORDER | SWT.CENTER);
        olabel.setBackground(swtResources.getColor(blinkColorVal));
        GridData gridData = new GridData(30, 10);
        gridData.verticalAlignment = SWT.CENTER;
        olabel.setLayoutData(gridData);
        olabel.setCursor(swtResources.getCursor(KS.HAND));//设置光标形状
        addColorPicker(oButton,olabel);
        if(isIcon) {
	        createPreviewLink(contentComposite,labelName);
        } else {
        	projectGuiUtil.createLabel(contentComposite).setLayoutData(new GridData());
        }
        return olabel;
	}
	
	
	
	//*********************************自动开关********************************//
	/**自动状态和自动开关**/
	private void createAutoTimePanel(Composite pPanel){
    	// This local switchPanel hides the field of the same name; the default listener below
    	// fills this local auto-timer composite, not the switch section.
    	Composite switchPanel = new Composite(pPanel,SWT.NONE);
        GridLayout gridLayout = frameUtil.createGridLayout(1);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 18;
        gridLayout.marginRight = 18;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        switchPanel.setLayout(gridLayout);
        switchPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	//技术服务进线自动分配
    	String autoAlloServType = IncrementServices.AF_OC_AUTODISTRIBUTE.name();
    	String jbzdfpServType = IncrementServices.AF_OC_JBZDFP.name();
    	// True only when the JBZDFP service is present and the AUTODISTRIBUTE service is not. In
    	// that case the leave prompt and the logout item use the alternative texts.
    	boolean isTecAutoDispatch = personSetCtrl.memoryService.hasService(jbzdfpServType) && !personSetCtrl.memoryService.hasService(autoAlloServType);
    	String leavePrompt = Messages.bar_setwaittitle;
		String logoutPrompt = Messages.bar_loginst_enable;
		String logoutTip = Messages.bar_loginsttitle;
		if(isTecAutoDispatch) {
			leavePrompt = Messages.bar_setwaittitle2;
			logoutPrompt = Messages.bar_loginst_enable2;
			logoutTip = Messages.bar_loginsttitle2;
		}
        
        // Each timer row has a check box named "..._e", and its returned number field is named
        // "..._v". Both names of every pair are in getSwitchKeys.
        createTimerItem(switchPanel,Messages.bar_autodel_enable,Messages.base_minute,Messages.bar_autodetitle,"a_ad_e").setData(KS.NAME,"a_ad_v");
        createTimerItem(switchPanel,Messages.bar_setwait_enable,Messages.base_second,leavePrompt,"a_sw_e").setData(KS.NAME,"a_sw_v");			// 离开过程中
        createTimerItem(switchPanel,Messages.bar_etleave_enable,Messages.base_second,Messages.bar_etleavetitle,"a_iot_e").setData(KS.NAME,"a_iot_v");			// 离开
        createTimerItem(switchPanel,Messages.bar_atusleave_enable,Messages.base_minute,Messages.bar_atusleavetitle,"a_lsl_e").setData(KS.NAME,"a_lsl_v");			// 无响应离开
        createTimerItem(switchPanel,logoutPrompt,Messages.base_minute,logoutTip,"a_lsw_e").setData(KS.NAME,"a_lsw_v");			// 无响应下班
        
	    // Looks up defaults for all switch keys but fills only this auto-timer composite.
	    addDefaultButton(switchPanel,new Listener() {
	    	public void handleEvent(Event event)  {
    			Map Map = personSetCtrl.getDefaultConfigs(getSwitchKeys());
    			frameUtil.fillValues(switchPanel, Map);
	    	}
	    });
	}
	
	/**
	 * 快捷键设置
	 */
	private void createHotkeyPanel(Composite pPanel){
		// Another local named switchPanel; it holds the three hotkey fields, and the default
		// listener refills it.
		Composite switchPanel = new Composite(pPanel,SWT.NONE);
        GridLayout gridLayout = frameUtil.createGridLayout(1);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 18;
        gridLayout.marginRight = 18;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 10;
        switchPanel.setLayout(gridLayout);
        switchPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
    	projectGuiUtil.createLabel(switchPanel,0,Messages.bar_hotkeystitle).setFont(swtResources.getFont("微软雅黑",FontResources.f9, SWT.NORMAL));
        // The three fields are tagged "a_s_p_k", "a_s_n_k" and "a_cs_kd"; the third is built with
        // flag false, so it has no note label below it.
        setNameData(createHotkeyText(switchPanel,Messages.bar_hotkeysup),"a_s_p_k");
        setNameData(createHotkeyText(switchPanel,Messages.bar_hotkeysdoen),"a_s_n_k");
        setNameData(buildHotkeyText(switchPanel,Messages.bar_cutscreen_key,false),"a_cs_kd");
	    addDefaultButton(switchPanel,new Listener() {
	    	public void handleEvent(Event event)  {
    			// usedHotkeys is cleared before refilling, because fillHotkey adds every code it
    			// loads and the old codes would otherwise block reassigning keys.
    			Map hotkeyMap = personSetCtrl.getShortcutConfigs();
    			usedHotkeys.clear();
    			fillHotkeys(switchPanel, hotkeyMap);
	    	}
	    });
	}
	/**
	 * 带数字输入框的定时开关
	 */
	private Text createTimerItem(Composite pPanel,String title,String units,String tips,String btnName){
    	// Three-column row: check box, a small number field limited by SWTUtil to digits, and the
    	// unit label. The field is returned so the caller can name it.
    	Composite switchPanel = new Composite(pPanel,SWT.NONE);
        switchPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        switchPanel.setLayout(new GridLayout(3,false));
        createButton(switchPanel,SWT.CHECK,btnName,title);
        Text text = projectGuiUtil.createText(switchPanel, SWT.BORDER, Integer.valueOf(5), null);
        GridData gridData = new GridData();
        gridData.heightHint = 12;
        gridData.widthHint = 28;
        text.setBackground(swtResources.getColor(R.color_white));
        text.setLayoutData(gridData);
        SWTUtil.setTextDigitsListener(text, 3);
        projectGuiUtil.createLabel(switchPanel, SWT.NONE,units);
        return text;
	}
	
	/**
	 * 点击预览链接
	 */
	private void createPreviewLink(Composite pPanel,String title){
		// Right-aligned link; a click chooses a PreviewKeys value by comparing the row title with
		// Messages texts.
		CLabel contentLabel = projectGuiUtil.createCLabelLink(pPanel,SWT.RIGHT,Messages.bar_clickimage,null);
		contentLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		contentLabel.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent event)
			{
				// Both the colleague-visitor and browsing-visitor titles open PS_REST_COLOR. A
				// title matching none of the branches opens nothing.
				if(Messages.bar_dialoglistvisitornamecolor_myvisitor.equals(title)) {		//我接待访客
					openPreview(PreviewKeys.PS_TALK_COLOR.toString());
				} else if(Messages.bar_dialoglistvisitornamecolor_collvisitor.equals(title)) {	//新访客
					openPreview(PreviewKeys.PS_REST_COLOR.toString());
				} else if(Messages.bar_dialoglistvisi_viscolor.equals(title)) {	//浏览中访客
					openPreview(PreviewKeys.PS_REST_COLOR.toString());
				} else if(Messages.bar_dialoglistshakecolor_set.equals(title)) {	//新到留言/转接
					openPreview(PreviewKeys.PS_TALK_BACKCOLOR.toString());
				} else if(Messages.bar_dialoglistshakecolor_fontcolor1.equals(title)) { //切换时闪动的提示
					openPreview(PreviewKeys.PS_TALK_BLINKCOLOR.toString());
				} else if(Messages.bar_chatstatus1.equals(title)) { 			//聊天状态色彩
					openPreview(PreviewKeys.PS_TALK_SATUSCOLOR.toString());
				} else if(Messages.bar_background.equals(title)) { 		//对象列表背景色
					openPreview(PreviewKeys.PS_TALK_SORTCOLOR.toString());
				} 
			}
			
			/**点击“点击预览”链接打开的页面
			 * @param localKey 本地key
			 **/
			private void openPreview(String localKey) {
				// Opens the preview for the given key through MainCtrl, with this page's shell.
				MainCtrl.getInstance().openPreview(localKey,getShell());
			}
		});
		
	}
	
	/**
	* 选择颜色
	* @param pCol Label对象
	 */
	private void addColorPicker(final KSButton button, final Label pCol) {
		// A click opens a ColorDialog preset to the swatch's current background. Cancelling
		// returns null, and nothing changes.
		pCol.addMouseListener(new MouseClickListener() {
			public void mouseClick(MouseEvent event) {
				try {
					Label pl = (Label) event.widget;
					if(pl==null) {
						return;
					}
					ColorDialog dg = new ColorDialog(pl.getShell());
		            dg.setRGB(pl.getBackground().getRGB());
		            RGB rgb = dg.open();
		            
		            if(rgb!=null) {
		                String value16 = SWTResourceManager.rgbTo16Value(rgb);
		                Color color = swtResources.getColor(rgb);
		                String name = KSUtil.getString(pl.getData(KS.NAME));
		                // Conflict rules. A chat-status swatch may not take the shake-background
		                // colour; if it does, the prompt is shown and the pick is dropped. An
		                // accepted chat-status colour is recorded in colorValues. The shake swatch
		                // itself is refused any hex already recorded in colorValues. Other
		                // swatches are not checked.
		                if(pl!=shakeBgLabel) {
			                if("a_dl_vb_s".equals(name)||"a_dl_vb_d".equals(name)) {
			                	if(color.equals(shakeBgLabel.getBackground())) {
			                		KSPromptDialog.showMessage(getShell(),Messages.bar_dialogorbackdrop,false);
			                		return;
			                	} else {
			                		colorValues.put(name, value16);
			                	}
			                } 
		                } else {
		                	if(colorValues.containsValue(value16)) {
		                		KSPromptDialog.showMessage(getShell(),Messages.bar_dialogorbackdrop,false);
		                		return;
		                	}
		                }
		                // collectColor saves the background colour, so setting it is what takes
		                // effect on save; KS.VALUE holds the same hex string.
		                pl.setBackground(swtResources.getColor(rgb));
		                pl.setData(KS.VALUE,value16);
		                // markDirty makes the next getValue save the change, and the row's check
		                // box is ticked so the new colour is enabled.
		                markDirty();
		                if(button!=null) {
		                	button.setSelection(true);
		                }
		            }
		        } catch (Exception e) {
		        }            
			}
		});
	}
	
	private Text createHotkeyText(Composite pPanel,String label) {
		// Adds the gray note label under the field.
		return buildHotkeyText(pPanel,label,true);
	}
	
	private Text buildHotkeyText(Composite pPanel,String label,boolean flag) {
		// A label plus a read-only field. The field's text is set only by the key listener, never
		// typed in directly.
		Composite panel = new Composite(pPanel, SWT.NONE);
		GridLayout pLayout = new GridLayout(2,false);
		pLayout.marginTop = 15;
		pLayout.marginLeft = 0;
		pLayout.marginRight = 15;
		pLayout.verticalSpacing = 2;
		panel.setLayout(pLayout);
		
		projectGuiUtil.createLabel(panel, SWT.NONE,label + "："+Messages.bar_hotkeysset);
		
		final Text text = projectGuiUtil.createText(panel, SWT.BORDER | SWT.READ_ONLY, 500, null);
		text.setLayoutData(getData());
		text.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// Accepts only the a to z keys, the 0 to 9 keys and the up and down arrows; any
				// other key is ignored. Modifier state is not checked; the display always reads
				// "Ctrl+Alt+" plus the key.
				if((e.keyCode>='a'&&e.keyCode<='z') 
							|| (e.keyCode>='0'&&e.keyCode<='9')
							|| (e.keyCode==SWT.ARROW_UP || e.keyCode==SWT.ARROW_DOWN)) {
		    			// For letters and digits, this gives the uppercase character. For arrows
		    			// it is replaced by "↑" or "↓" before it is shown.
		    			String na = Character.toUpperCase((char)e.keyCode)+"";
		    			String defaltName = e.keyCode+"";
						// The keycode is stored as a decimal string, such as "97" for 'a'. Any
						// field already using it, including this field with its own current key,
						// triggers the "already exists" prompt, and nothing changes.
						if(usedHotkeys.contains(defaltName)) {
							if(e.keyCode==SWT.ARROW_UP) {
								na = "↑";
							} else if(e.keyCode==SWT.ARROW_DOWN) {
								na = "↓";
							}
							KSPromptDialog.showPromptDefault(text.getShell(),KSUtil.getPromptingString(Messages.base_transfer_exist,"Ctrl+Alt+"+na));
						} else {
							//1.获取还未更新前的hotkey
							String myHotkey = KSUtil.getString(text.getData(hotkeyDataKey));
							//2.更新页面显示
			    			if(e.keyCode==SWT.ARROW_UP) {
								text.setText("Ctrl+Alt+↑");
							} else if(e.keyCode==SWT.ARROW_DOWN) {
								text.setText("Ctrl+Alt+↓");
							} else {
								text.setText("Ctrl+Alt+"+na);
							}
							//3.更新页面数据存放
							text.setData(hotkeyDataKey, defaltName);
							//4.更新已使用的快捷键keycode
							usedHotkeys.remove(myHotkey);
			    			usedHotkeys.add(defaltName);
						}
		    	}
			}
			});
		
		// Only fields built through createHotkeyText get this spanning gray note.
		if(flag){
			Label osLabel = projectGuiUtil.createLabel(panel, SWT.NONE,Messages.bar_hotkeysdoentille);
			GridData tmpData = new GridData(GridData.FILL_HORIZONTAL);
			tmpData.horizontalSpan = 2;
			osLabel.setLayoutData(tmpData);
			osLabel.setForeground(swtResources.getColor(R.color_gray8));
		}
		return text;
	}
	
	/**赋值快捷键
	 */
	public List<Control> fillHotkeys(Composite dcl,Map<String,Object[]> map){
    	// Walks the control tree recursively and lets fillHotkey fill each named Text. fillHotkey
    	// returns null on every path, so the returned list is always empty. A null or empty map
    	// fills nothing.
    	List<Control> clsList = new ArrayList<Control>();
		if(map==null||map.size()<1) return clsList;
		Control[] children = dcl.getChildren();
		if(children==null||children.length<1) return clsList;
		for(Control child : children){		
			Control cls = fillHotkey(child,map);
			if(child instanceof Composite){
				fillHotkeys((Composite)child,map);
			}
			if(cls!=null) clsList.add(cls);
		}
		return clsList;
	}
	
	/**赋值快捷键
	 */
	private Control fillHotkey(final Control control,Map<String,Object[]> map) {
		// Only controls with KS.NAME data are looked up. For a Text, index 1 is shown, index 0 is
		// stored under hotkeyDataKey, and that code is added to usedHotkeys.
		if(map==null||map.size()<1) {
			return null;
		}
		Object keyName = control.getData(KS.NAME);
		if(keyName==null) {
			return null;
		}
		Object[] values = map.get(keyName);
		if(control instanceof Text){
			String title = KSUtil.getString(values[1]);
			String hotkey = KSUtil.getString(values[0]);
			((Text)control).setText(title);
			control.setData(hotkeyDataKey,hotkey);
			usedHotkeys.add(hotkey);
		} 
		return null;
	}
	
	/**
	 * 收集快捷键值
	 * @param dcl
	 * @param map
	 */
	protected Map collectHotkeys(Composite dcl,Map map){
		// Collects children before their parent, recursively. A null map is replaced by a new one
		// only when the composite has children; otherwise the map is returned as it came in.
		Control[] children = dcl.getChildren();
		if(children==null||children.length<1) return map;
		if(map==null) map = new HashMap();
		for(Control child : children){		
			if(child instanceof Composite){
				collectHotkeys((Composite)child,map);
			}
			collectHotkey(child,map);
		}
		return map;
	}
	
	/**
	 * 收集单个快捷键值
	 * @param control
	 * @param map
	 */
	protected void collectHotkey(Control control,Map map){
		// Each Text found contributes its KS.NAME mapped to the keycode string under
		// hotkeyDataKey, which is null if no key has been set.
		if(control instanceof Text){
			Text text = (Text) control;
			Text tmp = (Text) text;
			String hotkey = (String) tmp.getData(hotkeyDataKey);
			PrintInfoUtil.print(" ---: "+tmp.getData(KS.NAME) +" : " + hotkey);
			map.put((String) tmp.getData(KS.NAME), hotkey);
		}
	}
	
	/** 初始化色彩数据
	 * @param contentPanel
	 * @param Map
	 */
	private void fillColors(Composite contentPanel,Map<String, Object> Map) {
		// Recurses into composites and passes each non-composite control to fillColor.
		Control[] children = contentPanel.getChildren();
		for (Control child : children) {
			if (child instanceof Composite) {
				fillColors((Composite)child, Map);
			} else {
				fillColor(child, Map);
			}
		}
	}

	/**
	 * 初始化色彩标签将显示结果
	 * @param child
	 * @param Map
	 */
	private Control fillColor(Control child,Map<String, Object> Map) {
		// Unnamed controls are skipped. A named Label gets its background from the stored hex
		// value; a named Button gets its selection from the value read as a boolean.
		Object keyName = child.getData(KS.NAME);
		if(keyName==null||child==null) {
			return child;
		}
		Object value = Map.get(keyName);
		if("a_dl_vb_s".equals(keyName) || "a_dl_vb_d".equals(keyName)) {
			// Only the two chat-status swatches are tracked, which lets addColorPicker check the
			// shake-background colour against them.
			colorValues.put(KSUtil.getString(keyName),KSUtil.getString(value));
        } 
		if(child instanceof Label){
			RGB rgb = SWTResourceManager.value16ToRgb(KSUtil.getString(value));
			child.setBackground(swtResources.getColor(rgb));
		} else if(child instanceof Button){
			((Button)child).setSelection(NumberUtils.object2boolean(value));
		}
		return child;
	}

	/**
	 * 保存色彩值
	 * @param contentPanel
	 * @param Map
	 */
	private void collectColors(Composite contentPanel,Map<String, Object> Map) {
		// Same walk as fillColors, so every control that can be filled is also collected.
		Control[] children = contentPanel.getChildren();
		for (Control child : children) {
			if (child instanceof Composite) {
				collectColors((Composite)child, Map);
			} else {
				collectColor(child, Map);
			}
		}
	}
	
	/**
	 * 保存单个色彩值或开关值
	 * @param child
	 * @param Map
	 */
	private void collectColor(Control child,Map<String, Object> Map) {
		// A named Label saves the hex of its current background, and a named Button saves its
		// selection. Unnamed controls add nothing.
		String name = (String)child.getData(KS.NAME);
		if(child instanceof Label){
 			Label label = (Label)child;
			if(name!=null) {
				Map.put(name, SWTResourceManager.rgbTo16Value(label.getBackground().getRGB()));
			}
		} else if(child instanceof Button){
			if(name!=null) {
				Map.put(name, ((Button)child).getSelection());
			}
		}
	}
	
	
	
/****************************************配置ident*********************************************************/
	/**
	 * 和色彩设置有关
	 * key为label
	 */
	private String[] getColorKeys() {
		// Both alternative dual-row key sets are listed; keys whose widgets were not built match
		// nothing during fill and collect.
		String[] keys = new String[]{
				//我接待访客
		         "a_dsn_my_e","a_dsn_my",
		          "a_dsn_co_e","a_dsn_co",
				//新到留言/转接
		          "a_dsc_b_e","a_dsc_b",
				//对话列表闪动提示色
		          "a_dsc_f_e","a_dsc_f1","a_dsc_f2",
		        //聊天状态色彩
		          "a_dl_vb_e","a_dl_vb_s","a_dl_vb_d",
				  "a_dcc_e","a_dcc_b","a_dcc_sb",
				  "a_vis_cl","a_vis_en",
				  "a_robote","a_robotf"//robotf背景闪烁色
		};
		return keys;
	}
	
	/**
	 * 和自动开关有关
	 */
	private String[] getSwitchKeys() {
		// One list for the auto-timer pairs, the long-dialogue switch and the ordering radio
		// group. initData and the auto-timer default button both use it.
		String[] keys = new String[]{
				"a_ad_e","a_ad_v",
				"a_sw_e","a_sw_v",
				"a_iot_e","a_iot_v",
				"a_lsl_e","a_lsl_v",
				"a_lsw_e","a_lsw_v",
				"a_ndia_v",
				"a_orrule",
		};
		return keys;
	}
	

}
