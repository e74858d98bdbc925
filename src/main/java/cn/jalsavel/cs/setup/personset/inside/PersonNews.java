/*
 * Builds an SWT settings page for per-user notification preferences, in two sections. The reminder
 * section is a table where each event row has a test-play button, a read-only sound-file path, a
 * file chooser and three on/off toggles. The popup section has an auto-close checkbox, a seconds
 * field and more toggles. Every control that holds a value is tagged with a configuration key
 * under KS.NAME, and data moves only through those tags: initData loads key maps from
 * PersonSetCtrl and fillControls pushes them into the widget tree, while getValue walks the tree
 * with collectControls and saves the result when the page is dirty. Service flags read when the
 * page is constructed decide which rows exist, and scrolling or outside selection marks one
 * section with state 2 and the other with 0 under stateKey.
 */
package cn.jalsavel.cs.setup.personset.inside;

import cn.jalsavel.cs.controller.setup.PersonSetCtrl;
import cn.jalsavel.cs.setup.generatecode.window.ClientPanel2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSBtn2016;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * Panel whose two section composites are kept in fields so the scroll and selection handlers can
 * tell them apart by identity.
 */
public class PersonNews extends ClientPanel2015 {

	/**
	 * Shared controller used for the service checks, for loading current and default values, and
	 * for saving.
	 */
	private PersonSetCtrl	personSetCtrl		= PersonSetCtrl.getInstance();

	/**
	 * When true, the reminder table gets a job-work row and the popup section gets two job-work
	 * toggles.
	 */
	private boolean			jobsheetPopupAllowed	= personSetCtrl.memoryService.hasService(IncrementServices.AF_JOBSHEET.name());

	/**
	 * Inverted flag: true only when the forced-transfer service is absent, and it gates the
	 * transfer row in each table that offers one.
	 */
	private boolean			transferPopupAllowed	= !personSetCtrl.memoryService.hasService(IncrementServices.AF_OC_TRANSFERDIA_FORCE.name());

	/**
	 * True if any one of the four services is present; it gates all three robot rows in the
	 * reminder table.
	 */
	private boolean			robotFeaturesAllowed	= personSetCtrl.memoryService.hasService(IncrementServices.AF_KICPROBOT.name())
															|| personSetCtrl.memoryService.hasService(IncrementServices.AF_OC_SBROBOTPHONE_V2.name())
															|| personSetCtrl.memoryService.hasService(IncrementServices.AF_SMARTANTIBRUSH_INTELLIGENT.name())
															|| personSetCtrl.memoryService.hasService(IncrementServices.AF_KICP_SMARTANTIBRUSH_INTELLIGENT.name());

	/**
	 * Reminder-table section; its stateKey data is 2 while it is the active section and 0
	 * otherwise.
	 */
	private Composite		pingPongBar;

	/**
	 * Popup section, marked under stateKey the same way as the reminder section.
	 */
	private Composite		popupPongBar;

	public PersonNews(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void createContent(final Composite content_composite) {
		// Section index passed to createSectionPanel; it is incremented after each use, so the
		// sections get 0 and 1 in creation order.
		int s = 0;

		pingPongBar = createSectionPanel(content_composite, Messages.bar_pingpong, s++);
		createRemindTypeBar(pingPongBar);
		// The first section starts as the active one (state 2) before any scrolling happens.
		pingPongBar.setData(stateKey, Integer.valueOf(2));

		popupPongBar = createSectionPanel(content_composite, Messages.bar_popuppong, s++);
		createPopupSection(popupPongBar);
		// Filler height is the communal height minus 155 minus the popup section's preferred
		// height; for example, 600 - 155 - 300 gives a 145-pixel blank composite below it, and a
		// result of zero or less adds nothing.
		int spaceHeight = communal.getBounds().height - 155 - popupPongBar.computeSize(-1, -1).y;
		if (spaceHeight > 0) {
			Composite space = new Composite(content_composite, SWT.NONE);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = spaceHeight;
			space.setLayoutData(gridData);
		}

		// Values are filled before the modify listeners are bound, so the initial fill runs with
		// no such listeners attached.
		initData();
		bindModifyListener(content_composite);
	}

	@Override
	public void initData() {
		// The reminder section is filled from the full key list, so a key with no stored value
		// arrives as null and its control shows the off or empty state.
		Map<String, Object> settings = personSetCtrl.getConfigValues(allSettingKeys());
		fillControls(pingPongBar, settings);

		// The popup section is loaded with its own key list and walked on its own; only the keys
		// of its controls matter here.
		Map<String, Object> popup = personSetCtrl.getConfigValues(popupKeys());
		fillControls(popupPongBar, popup);
	}

	@Override
	public Map<String, Object> getValue(boolean validate) {
		// Null means nothing was built yet; every other path also returns null except the
		// validation answer below.
		if (contentComposite == null) return null;
		boolean isDirty = isDirty();
		// When validation is asked for and there are unsaved edits, the only answer is a map
		// holding validate=false, and nothing is saved on this call.
		if (validate && isDirty) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("validate", false);
			return map;
		} else if (isDirty) {
			Map<String, Object> data = new HashMap<String, Object>();
			// Both sections are walked together, so the save gets one map that holds every tagged
			// control on the page.
			collectControls(contentComposite, data);
			personSetCtrl.saveConfigValues(getShell(), data);
		}
		return null;
	}

	@Override
	protected void onScroll(Event event) {
		// The probe point sits 20 pixels in and 50 pixels below the top of the visible area, in
		// content coordinates; with origin y 400 it is (20, 450), and the section whose bounds
		// contain it becomes active.
		Point describe = scrollComposite.getOrigin();
		Rectangle pingRC = pingPongBar.getBounds();
		Rectangle popupRC = popupPongBar.getBounds();
		Composite hotCell = null;
		Point describe2 = new Point(20, describe.y + 50);
		// If the probe lands in neither section, for example in the blank filler, no state changes
		// and nothing is redrawn.
		if (pingRC.contains(describe2)) {
			hotCell = pingPongBar;
			pingPongBar.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, pingPongBar);
		} else if (popupRC.contains(describe2)) {
			hotCell = popupPongBar;
			popupPongBar.setData(stateKey, Integer.valueOf(2));
			communal.onPanelCreated(this, popupPongBar);
		}
		if (hotCell != null) {
			// Whichever section is not the hot one is reset to 0, so exactly one section is marked
			// 2 after a hit.
			if (!hotCell.equals(pingPongBar)) {
				pingPongBar.setData(stateKey, Integer.valueOf(0));
			}
			if (!hotCell.equals(popupPongBar)) {
				popupPongBar.setData(stateKey, Integer.valueOf(0));
			}
			pingPongBar.redraw();
			popupPongBar.redraw();
		}
	}

	@Override
	public void initExtraUi(Composite celler) {
		// A null or unknown composite leaves everything as it was; only the two section composites
		// are handled.
		if (celler == null) return;
		PrintInfoUtil.print("  设置选中的界面 开始 ------");
		ScrollBar verticalBar = scrollComposite.getVerticalBar();
		int min = verticalBar.getMinimum();
		verticalBar.getSelection();
		Rectangle describe = null;
		if (celler.equals(pingPongBar)) {
			describe = pingPongBar.getBounds();
			pingPongBar.setData(stateKey, Integer.valueOf(2));
		} else if (celler.equals(popupPongBar)) {
			describe = popupPongBar.getBounds();
			popupPongBar.setData(stateKey, Integer.valueOf(2));
		}
		if (describe != null) {
			if (!celler.equals(pingPongBar)) {
				pingPongBar.setData(stateKey, Integer.valueOf(0));
			}
			if (!celler.equals(popupPongBar)) {
				popupPongBar.setData(stateKey, Integer.valueOf(0));
			}
			pingPongBar.redraw();
			popupPongBar.redraw();
			// The scrollbar is set to the section top offset by its minimum, and the origin is set
			// 10 pixels above the section, so a section at y 360 becomes origin y 350 and its top
			// shows 10 pixels below the top edge.
			verticalBar.setSelection(describe.y - min);
			scrollComposite.setOrigin(new Point(describe.x, describe.y - 10));
		}
	}

	/**
	 * Builds the reminder table: a painted header band with column titles, a seven-column grid of
	 * event rows under it, and a restore-defaults button.
	 */
	private void createRemindTypeBar(final Composite bar) {
		Composite composite = new Composite(bar, SWT.NONE);

		GridLayout gridLayout1 = frameUtil.createGridLayout(1);
		gridLayout1.marginTop = 10;
		gridLayout1.marginLeft = 18;
		gridLayout1.marginRight = 18;
		gridLayout1.marginBottom = 0;
		gridLayout1.horizontalSpacing = 10;
		gridLayout1.verticalSpacing = 10;
		composite.setLayout(gridLayout1);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/* ----- header panel ----- */
		Composite header = new Composite(composite, SWT.DOUBLE_BUFFERED);
		header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		header.setBackground(swtResources.getColor(R.dirColor_grey));
		header.setBackgroundMode(SWT.INHERIT_FORCE);
		// Column titles are painted at fixed x positions (20, 140, 230, 400, 470 and 540, with
		// dividers at 130, 170, 390, 460 and 530), so changing the row widths or indents below
		// will misalign them.
		header.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				GC g = e.gc;
				g.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

				Composite paneler = (Composite) e.widget;
				Rectangle rectangle = paneler.getClientArea();
				int x = 1;
				int y = 1;
				g.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.dirColor_bluec1));
				g.drawRectangle(x, y, rectangle.width - 2, rectangle.height - 2);
				g.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.dirColor_bluedf));
				// The title band is 27 pixels high starting at y 2, which is why the grid's
				// marginTop of 30 places the first row just under it.
				g.fillRectangle(x + 1, y + 1, rectangle.width - 3, 27);
				g.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_black));
				// Vertically centres the titles in a 30-pixel band; for text 16 pixels high this
				// gives (30 - 16) / 2 = 7.
				int stringY = (30 - g.textExtent("提醒类型").y) / 2;

				int stringX = 20;
				g.drawString("提醒类型", stringX, stringY, true);

				stringX += 110;
				ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.dirsir_newsLine);
				Image newsLine = ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.dirsir_newsLine);
				g.drawImage(newsLine, stringX, y + 1);

				stringX += 10;
				g.drawString(Messages.sound_paly, stringX, stringY, true);

				stringX += 30;
				g.drawImage(newsLine, stringX, y + 1);

				stringX += 60;
				g.drawString(Messages.sound_file, stringX, stringY, true);

				stringX += 160;
				g.drawImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.dirsir_newsLine), stringX, y + 1);

				stringX += 10;
				g.drawString("声音提示", stringX, stringY, true);

				stringX += 60;
				g.drawImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.dirsir_newsLine), stringX, y + 1);

				stringX += 10;
				g.drawString("冒泡提示", stringX, stringY, true);

				stringX += 60;
				g.drawImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.dirsir_newsLine), stringX, y + 1);

				stringX += 10;
				g.drawString("窗口置顶", stringX, stringY, true);
			}
		});

		// Seven columns match the seven cells each createSoundRow adds: name, test button, path
		// text, chooser, then the sound, bubble and window toggles.
		GridLayout gridLayout2 = new GridLayout(7, false);
		gridLayout2.marginTop = 30;
		gridLayout2.marginLeft = 10;
		gridLayout2.marginRight = 10;
		gridLayout2.marginBottom = 5;
		gridLayout2.horizontalSpacing = 10;
		header.setLayout(gridLayout2);

		// Arguments are the row name, then the keys for the path text, the sound toggle, the
		// bubble toggle and the window toggle.
		createSoundRow(header, "人工对话消息", "s_nm_p", "s_nm", "b_nm", "w_nm");
		if (robotFeaturesAllowed) {
			createSoundRow(header, "机器人对话消息", "s_robot_msg_p", "s_robot_msg", "b_rnm", "w_rnm");
		}
		createSoundRow(header, "同事消息", "s_co_c", "s_co", "b_ce", "w_cl");
		createSoundRow(header, "人工对话", "s_nd_p", "s_nd", "b_nd", "w_nd");
		if (robotFeaturesAllowed) {
			createSoundRow(header, "机器人对话", "s_robot_p", "s_robot", "b_robot", "w_robot");
		}
		createSoundRow(header, "同事对话", "s_nl_p", "s_nl", "b_nld", "w_nld");
		if (transferPopupAllowed) {
			createSoundRow(header, "人工转接对话", "s_nt_p", "s_nt", "b_nt", "w_nt");
		}
		if (robotFeaturesAllowed) {
			createSoundRow(header, "机器人自动转人工", "s_fromRobot_p", "s_fromRobot", "b_rfd", "w_rnd");
		}
		createSoundRow(header, "新到浏览网站访客", "s_nv_p", "s_nv", "b_nv", "w_nv");
		// For this row the name cell becomes a small composite holding a seconds field, because
		// createSoundRow tests for the "s_timename" sound key.
		createSoundRow(header, Messages.bubble_timeoutreplye, "s_timename_p", "s_timename", "b_timety", "w_timety");
		if (jobsheetPopupAllowed) {
			createSoundRow(header, Messages.sound_newjobwork, "s_jw_p", "s_jw", "b_jw", "w_jw");
		}

		// Restores defaults for every key in allSettingKeys by reusing the same fill walk on this
		// section only; fillControls itself never calls setDirty.
		addDefaultButton(composite, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Map<String, Object> map = (Map) personSetCtrl.getDefaultConfigs(allSettingKeys());
				fillControls(composite, map);
			}
		});
	}

	/**
	 * Adds one seven-cell row to the 7-column grid and returns its sound toggle. Each toggle keeps
	 * its state in KS.VALUE as the string "true" or "false", and a click flips it and marks the
	 * page dirty.
	 */
	private KSBtn2016 createSoundRow(final Composite parent, final String name, String pathName, String soundName, String bubbleName, String windowName) {
		// The timeout row tags its seconds field with "b_timename", so that value is saved under
		// the bubble prefix.
		if ("s_timename".equals(soundName)) {
			createTimeLimitRow(parent, "客服回复超时", "b_timety", "b_timename");
		} else {
			projectGuiUtil.createLabel(parent, SWT.NONE, name);
		}

		KSArrowBtn filesTest = createArrowButton(parent, null, R.dirsir_newsWind, 3, new Listener() {

			@Override
			public void handleEvent(Event event) {
				KSArrowBtn ksBtn = (KSArrowBtn) event.widget;
				String nameString = ((Text) ksBtn.getData(KS.NAME)).getText().trim();
				MainCtrl.getInstance().getMainShell().getKsDialogList().playSound(nameString);
			}
		});

		// Read-only, so the path changes only through the chooser or a fill from stored values.
		final Text text1 = projectGuiUtil.createText(parent, SWT.BORDER | SWT.READ_ONLY, pathName);
		GridData text_layout1 = new GridData(170, -1);
		text_layout1.horizontalIndent = 8;
		text1.setLayoutData(text_layout1);
		text1.setBackground(swtResources.getColor(R.color_white));
		filesTest.setData(KS.NAME, text1);

		// The chooser writes straight into this row's path field; it does not call setDirty
		// itself.
		createArrowButton(parent, null, R.dirsir_newsFile, 3, new Listener() {

			@Override
			public void handleEvent(Event event) {
				chooseSoundFile(text1);
			}
		});

		KSBtn2016 button = createBtn2016(parent, Messages.base_open, R.dirsir_newsOpen, new Listener() {

			@Override
			public void handleEvent(Event event) {
				KSBtn2016 button = (KSBtn2016) event.widget;
				// When the stored value reads as true, the click switches to the closed look and
				// stores "false"; otherwise it switches to the open look and stores "true".
				if (NumberUtils.object2boolean(button.getData(KS.VALUE))) {
					button.setImageKey(R.dirsir_newsClose);
					button.setText(Messages.base_close);
					button.setData(KS.VALUE, "false");
					button.setForeground(swtResources.getColor(R.color_black));
				} else {
					button.setImageKey(R.dirsir_newsOpen);
					button.setText(Messages.base_open);
					button.setData(KS.VALUE, "true");
					button.setForeground(swtResources.getColor(R.color_blue28));
				}
				setDirty(true);
			}
		});
		button.setData(KS.NAME, soundName);
		((GridData) button.getLayoutData()).horizontalIndent = 10;

		KSBtn2016 button2 = createBtn2016(parent, Messages.base_open, R.dirsir_newsOpen, new Listener() {

			@Override
			public void handleEvent(Event event) {
				KSBtn2016 button = (KSBtn2016) event.widget;
				if (NumberUtils.object2boolean(button.getData(KS.VALUE))) {
					button.setImageKey(R.dirsir_newsClose);
					button.setText(Messages.base_close);
					button.setData(KS.VALUE, "false");
					button.setForeground(swtResources.getColor(R.color_black));
				} else {
					button.setImageKey(R.dirsir_newsOpen);
					button.setText(Messages.base_open);
					button.setData(KS.VALUE, "true");
					button.setForeground(swtResources.getColor(R.color_blue28));
				}
				setDirty(true);
			}
		});
		button2.setData(KS.NAME, bubbleName);
		((GridData) button2.getLayoutData()).horizontalIndent = 15;

		KSBtn2016 button3 = createBtn2016(parent, Messages.base_open, R.dirsir_newsOpen, new Listener() {

			@Override
			public void handleEvent(Event event) {
				KSBtn2016 button = (KSBtn2016) event.widget;
				if (NumberUtils.object2boolean(button.getData(KS.VALUE))) {
					button.setImageKey(R.dirsir_newsClose);
					button.setText(Messages.base_close);
					button.setData(KS.VALUE, "false");
					button.setForeground(swtResources.getColor(R.color_black));
				} else {
					button.setImageKey(R.dirsir_newsOpen);
					button.setText(Messages.base_open);
					button.setData(KS.VALUE, "true");
					button.setForeground(swtResources.getColor(R.color_blue28));
				}
				setDirty(true);
			}
		});
		button3.setData(KS.NAME, windowName);
		((GridData) button3.getLayoutData()).horizontalIndent = 20;
		return button;
	}

	/**
	 * 创建弹窗面板
	 * 
	 * @param bar
	 */
	private void createPopupSection(final Composite bar) {
		// Builds the popup section: a checkbox with a seconds field, a two-column table of
		// toggles, and a restore-defaults button.
		Composite composite = new Composite(bar, SWT.NONE);

		GridLayout gridLayout1 = frameUtil.createGridLayout(1);
		gridLayout1.marginTop = 10;
		gridLayout1.marginLeft = 18;
		gridLayout1.marginRight = 18;
		gridLayout1.marginBottom = 0;
		gridLayout1.horizontalSpacing = 10;
		gridLayout1.verticalSpacing = 10;
		composite.setLayout(gridLayout1);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		/* ------ body panel ----- */
		Composite body = new Composite(composite, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout(3, false);
		gridLayout2.marginHeight = 0;
		gridLayout2.marginWidth = 0;
		body.setLayout(gridLayout2);
		body.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createButton(body, SWT.CHECK, "p_e", Messages.popup_autoclosetime);
		final Text text = projectGuiUtil.createText(body, SWT.CENTER | SWT.BORDER);
		// Keys "p_e" and "p_a" are both in popupKeys, so initData and the defaults button fill
		// them along with the toggles.
		text.setData(KS.NAME, "p_a");
		GridData text_layout = new GridData(18, -1);
		text.setLayoutData(text_layout);
		// Limits the seconds field to digits, with 2 passed as the allowed length.
		SWTUtil.setTextDigitsListener(text, 2);
		projectGuiUtil.createLabel(body, SWT.NONE, Messages.base_second);

		/* ----- header panel ----- */
		Composite header = createHeaderBar(composite);
		// Two columns: a label that fills the width, which pushes each toggle into the right-hand
		// column.
		GridLayout gridLayout3 = new GridLayout(2, false);
		gridLayout3.marginTop = 30;
		gridLayout3.marginLeft = 15;
		gridLayout3.marginRight = 15;
		gridLayout3.marginBottom = 5;
		gridLayout3.horizontalSpacing = 5;
		header.setLayout(gridLayout3);
		createToggleRow(header, Messages.popup_newleaveword, "p_nl");
		createToggleRow(header, Messages.popup_untreatedleaveword, "p_ul");
		createToggleRow(header, Messages.popup_todayappoints, "p_ta");
		createToggleRow(header, Messages.free_calltip, "p_fc");
		if (jobsheetPopupAllowed) {
			createToggleRow(header, Messages.popup_newjobwork, "p_jw");
			createToggleRow(header, Messages.popup_newunjobwork, "p_nujw");
		}
		// This toggle uses a "b_" key but lives in the popup section; it is listed in popupKeys,
		// so it is filled with this section.
		createToggleRow(header, "机器人接待对话回答不好/不会回答提醒", "b_donanswer");

		addDefaultButton(composite, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Defaults are fetched only for popupKeys, so the reminder section is left
				// untouched.
				Map<String, Object> map = (Map) personSetCtrl.getDefaultConfigs(popupKeys());
				fillControls(composite, map);
			}
		});
	}

	/**
	 * 创建气泡面板
	 * 
	 * @param bar
	 */
	private void createBubbleSection(final Composite bar) {
		// Builds a two-column toggle table for the bubble keys plus a defaults button that reloads
		// only bubbleKeys.
		Composite composite = new Composite(bar, SWT.NONE);

		GridLayout gridLayout1 = frameUtil.createGridLayout(1);
		gridLayout1.marginTop = 10;
		gridLayout1.marginLeft = 18;
		gridLayout1.marginRight = 18;
		gridLayout1.marginBottom = 0;
		gridLayout1.horizontalSpacing = 10;
		gridLayout1.verticalSpacing = 10;
		composite.setLayout(gridLayout1);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite header = createHeaderBar(composite);
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.marginTop = 30;
		gridLayout2.marginLeft = 15;
		gridLayout2.marginRight = 15;
		gridLayout2.marginBottom = 5;
		gridLayout2.horizontalSpacing = 5;
		header.setLayout(gridLayout2);

		createToggleRow(header, Messages.bubble_newmessag, "b_nm");
		createToggleRow(header, Messages.bubble_newdialog, "b_nd");
		createToggleRow(header, Messages.bubble_newvisitor, "b_nv");
		if (transferPopupAllowed) {
			createToggleRow(header, Messages.bubble_newtransfer, "b_nt");
		}
		createToggleRow(header, Messages.bubble_newcolleague, "b_ce");
		createToggleRow(header, Messages.bubble_assistdialog, "b_adi");

		addDefaultButton(composite, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Map<String, Object> map = (Map) personSetCtrl.getDefaultConfigs(bubbleKeys());
				fillControls(composite, map);
			}
		});
	}

	/**
	 * Adds a three-cell composite (label, seconds field, unit label) in place of the plain name
	 * cell of the timeout row.
	 */
	private void createTimeLimitRow(Composite parent, final String labelName, final String buttonName, String textName) {
		Composite composite1 = new Composite(parent, SWT.NONE);
		composite1.setLayout(frameUtil.createGridLayout(3));
		projectGuiUtil.createLabel(composite1, SWT.NONE, labelName);

		final Text itemText = projectGuiUtil.createText(composite1, SWT.BORDER, textName);
		itemText.setLayoutData(new GridData(20, -1));

		itemText.setBackground(swtResources.getColor(R.color_white));
		// At most three characters, so the largest value the field can hold is 999.
		itemText.setTextLimit(3);
		// 只允许输入数字，且数值不小于1
		itemText.addListener(SWT.Verify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Accepts only digits and rejects a result below 1. Input at position 0 is tested
				// alone; other edits test the old text with the input appended. Typing "0" into an
				// empty field gives 0 and is refused, while "5" followed by "0" gives 50 and is
				// kept. Deletions are tested on the resulting text and may leave the field empty.
				String input = event.text;
				// Sized to the inserted text, so a pure deletion (empty input) runs the digit loop
				// zero times.
				char[] chars = new char[input.length()];
				String oldInput = itemText.getText();
				// The text the field would hold if the edit were accepted.
				String newText = oldInput.substring(0, event.start) + input + oldInput.substring(event.end);
				int testInte = 1;
				if (event.start == 0 && !"".equals(input)) {
					testInte = KSUtil.getInt(input);
				} else {
					testInte = KSUtil.getInt(newText);
				}
				// An empty result is let through, so the field can be cleared completely.
				if (testInte < 1 && !"".equals(newText)) {
					event.doit = false;
					return;
				}
				input.getChars(0, chars.length, chars, 0);
				for (char ch : chars) {
					if (('0' > ch || ch > '9')) {
						event.doit = false;
						return;
					}
				}
			}
		});

		projectGuiUtil.createLabel(composite1, SWT.NONE, Messages.base_second);
	}

	/**
	 * 创建窗口面板
	 * 
	 * @param bar
	 */
	private void createWindowSection(final Composite bar) {
		// Builds a two-column toggle table for the window keys plus a defaults button that reloads
		// only windowKeys.
		Composite composite = new Composite(bar, SWT.NONE);

		GridLayout gridLayout1 = frameUtil.createGridLayout(1);
		gridLayout1.marginTop = 10;
		gridLayout1.marginLeft = 18;
		gridLayout1.marginRight = 18;
		gridLayout1.marginBottom = 0;
		gridLayout1.horizontalSpacing = 10;
		gridLayout1.verticalSpacing = 10;
		composite.setLayout(gridLayout1);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite header = createHeaderBar(composite);
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.marginTop = 30;
		gridLayout2.marginLeft = 15;
		gridLayout2.marginRight = 15;
		gridLayout2.marginBottom = 5;
		gridLayout2.horizontalSpacing = 5;
		header.setLayout(gridLayout2);

		createToggleRow(header, Messages.bubble_newmessag, "w_nm");
		createToggleRow(header, Messages.bubble_newdialog, "w_nd");
		createToggleRow(header, Messages.bubble_newvisitor, "w_nv");
		if (transferPopupAllowed) {
			createToggleRow(header, Messages.bubble_newtransfer, "w_nt");
		}
		createToggleRow(header, Messages.bubble_newcolleague, "w_cl");

		addDefaultButton(composite, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Map<String, Object> map = (Map) personSetCtrl.getDefaultConfigs(windowKeys());
				fillControls(composite, map);
			}
		});
	}

	/**
	 * 创建新的提醒表格头
	 * 
	 * @param parent
	 */
	private Composite createHeaderBar(Composite parent) {
		// Creates a table header whose title band is painted with a type title at x 20, a divider
		// at 380 and a status title at 390; the caller sets the grid layout.
		Composite header = new Composite(parent, SWT.DOUBLE_BUFFERED);
		header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		header.setBackground(swtResources.getColor(R.dirColor_grey));
		header.setBackgroundMode(SWT.INHERIT_FORCE);
		header.addPaintListener(new PaintListener() {

			@SuppressWarnings("unused")
			@Override
			public void paintControl(PaintEvent e) {
				GC g = e.gc;
				g.setFont(ResourceUiInterface.swtResources.getFont("微软雅黑", FontResources.f9, SWT.NONE));

				Composite paneler = (Composite) e.widget;
				Rectangle rectangle = paneler.getClientArea();
				int x = 1;
				int y = 1;
				g.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.dirColor_bluec1));
				g.drawRectangle(x, y, rectangle.width - 2, rectangle.height - 2);
				g.setBackground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.dirColor_bluedf));
				// Same 27-pixel band as the reminder header, so callers give the grid a top margin
				// of 30.
				g.fillRectangle(x + 1, y + 1, rectangle.width - 3, 27);
				g.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_black));
				String typeString = Messages.base_type;
				int stringY = (30 - g.textExtent(typeString).y) / 2;

				int stringX = 20;
				g.drawString(typeString, stringX, stringY, true);

				stringX += 360;
				g.drawImage(ResourceUiInterface.swtResources.getImage(ResourceUiInterface.R.dirsir_newsLine), stringX, y + 1);

				stringX += 10;
				g.drawString(Messages.base_status, stringX, stringY, true);
			}
		});

		return header;
	}

	/**
	 * Adds one label and toggle pair, with the toggle tagged by buttonName; a click flips it and
	 * marks the page dirty.
	 */
	private void createToggleRow(Composite parent, String name, final String buttonName) {
		projectGuiUtil.createLabel(parent, SWT.NONE, name).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		KSBtn2016 button = createBtn2016(parent, Messages.base_open, R.dirsir_newsOpen, new Listener() {

			@Override
			public void handleEvent(Event event) {
				KSBtn2016 button = (KSBtn2016) event.widget;
				if (NumberUtils.object2boolean(button.getData(KS.VALUE))) {
					button.setImageKey(ResourceUiInterface.R.dirsir_newsClose);
					button.setText(Messages.base_close);
					button.setData(KS.VALUE, "false");
					button.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_black));
				} else {
					button.setImageKey(ResourceUiInterface.R.dirsir_newsOpen);
					button.setText(Messages.base_open);
					button.setData(KS.VALUE, "true");
					button.setForeground(ResourceUiInterface.swtResources.getColor(ResourceUiInterface.R.color_blue28));
				}
				setDirty(true);
			}
		});
		button.setData(KS.NAME, buttonName);
	}

	private void chooseSoundFile(final Text text1) {
		// Only .wav files are offered, starting in the sound folder under the application
		// configuration path.
		FileDialog filedlg = new FileDialog(getShell(), SWT.OPEN);
		String[] filterExt = { "*.wav" };
		filedlg.setFilterExtensions(filterExt);
		// 默认打开应用配置目录下的 sound 文件夹
		filedlg.setFilterPath(FileUtil.getAppConfigPath() + "/sound");
		String soundFilePath = filedlg.open();
		// Cancelling returns null and leaves the field as it was; this method does not mark the
		// page dirty.
		if (soundFilePath != null) {
			text1.setText(soundFilePath);
		}
	}

	/**
	 * 填充控件数值
	 * 
	 * @param parent
	 * @param map
	 */
	private void fillControls(Composite parent, Map<String, Object> map) {
		for (Control control : parent.getChildren()) {
			// KSBtn2016 is tested first, so a toggle is filled as one control even if it is a
			// Composite, while other composites such as the time-limit row are descended into.
			if (control instanceof KSBtn2016 || !(control instanceof Composite)) {
				fillControl(control, map);
			} else {
				fillControls((Composite) control, map);
			}
		}
	}

	private Control fillControl(Control control, Map<String, Object> map) {
		if (control == null) return null;
		Object name = control.getData(KS.NAME);
		PrintInfoUtil.print("----setValue -" + name + " :  " + control.getClass());
		// Controls without a key, such as plain labels, are skipped.
		if (name == null) return control;

		Object value = map.get(name);
		if (control instanceof KSBtn2016) {
			KSBtn2016 button2016 = (KSBtn2016) control;
			// Stores the raw map value, which may be a Boolean, a String or null; clicks later
			// replace it with "true" or "false" strings.
			button2016.setData(KS.VALUE, value);
			// A missing or null value shows the closed state.
			if (value != null && KSUtil.isTrue(value.toString())) {
				button2016.setImageKey(R.dirsir_newsOpen);
				button2016.setText(Messages.base_open);
				button2016.setForeground(swtResources.getColor(R.color_blue28));
			} else {
				button2016.setImageKey(R.dirsir_newsClose);
				button2016.setText(Messages.base_close);
				button2016.setForeground(swtResources.getColor(R.color_black));
			}
		} else if (control instanceof Text) {
			Text txt = (Text) control;
			txt.setText(KSUtil.getString(value));
		} else if (control instanceof Button) {
			Button btn = (Button) control;
			// A checkbox is selected only when the value reads as true; null leaves it unselected.
			btn.setSelection(value != null && KSUtil.isTrue(value.toString()));
		}
		return control;
	}

	/**
	 * 回收控件数值
	 * 
	 * @param parent
	 * @param map
	 */
	protected void collectControls(Composite parent, Map map) {
		// Uses the same walk as fillControls, so the set of controls collected matches the set
		// filled.
		for (Control control : parent.getChildren()) {
			if (control instanceof KSBtn2016 || !(control instanceof Composite)) {
				collectControl(control, map);
			} else {
				collectControls((Composite) control, map);
			}
		}
	}

	private void collectControl(Control control, Map map) {
		Object name = control.getData(KS.NAME);
		if (name == null) return;
		if (control instanceof KSBtn2016) {
			KSBtn2016 button2016 = (KSBtn2016) control;
			if (name != null) {
				// Saves whatever sits in KS.VALUE, so a toggle never filled or clicked contributes
				// null under its key.
				map.put(name, button2016.getData(KS.VALUE));
			}
		} else if (control instanceof CLabel) {
			CLabel cLabel = (CLabel) control;
			if (name != null) {
				map.put(name, cLabel.getData(KS.VALUE));
			}
		} else if (control instanceof Text) {
			Text txt = (Text) control;
			// Text values are trimmed; the seconds fields are saved as strings, not numbers.
			map.put(name, txt.getText().trim());
		} else if (control instanceof Button) {
			Button btn = (Button) control;
			// Checkboxes contribute a Boolean rather than a string.
			map.put(name, btn.getSelection());
		}
	}

	/**
	 * 获取声音设置键值
	 * 
	 * @return
	 */
	private String[] soundKeys() {
		// Lists the sound-toggle keys together with their "_p" path keys.
		return new String[] { "s_nm", "s_nm_p", "s_nv", "s_nv_p", "s_nd", "s_nd_p", "s_robot_msg_p", "s_robot_msg", "s_nt", "s_nt_p", "s_nl", "s_robot", "s_robot_p", "s_jw_p",
				"s_jw", "s_fromRobot", "s_fromRobot_p", "s_nl_p", "s_co", "s_co_c", "s_timename", "s_timename_p" };
	}

	/**
	 * 获取窗口设置键值
	 * 
	 * @return
	 */
	private String[] windowKeys() {
		return new String[] { "w_nm", "w_nv", "w_nd", "w_nt", "w_cl", "w_timety", "w_timename" };
	}

	/**
	 * 获取弹窗设置键值
	 * 
	 * @return
	 */
	private String[] popupKeys() {
		// Includes both job-work keys even when the service flag leaves those rows out; keys with
		// no control are simply unused by the fill.
		return new String[] { "p_e", "p_a", "p_nl", "p_ul", "p_ta", "p_fc", "p_jw", "p_nujw", "b_donanswer" };
	}

	/**
	 * 获取气泡设置键值
	 * 
	 * @return
	 */
	private String[] bubbleKeys() {
		return new String[] { "b_e", "b_a", "b_nm", "b_nv", "b_nd", "b_nt", "b_ce", "b_adi", "b_timety", "b_timename" };
	}

	/**
	 * 获取所有设置键值
	 * 
	 * @return
	 */
	private String[] allSettingKeys() {
		// Loads and resets the reminder section; it also holds keys of rows that may not be built,
		// and values for those are fetched but not placed anywhere.
		return new String[] { "s_nm", "s_nm_p", "s_nv", "s_nv_p", "s_nd", "s_nd_p", "s_robot_msg_p", "s_robot_msg", "s_nt", "s_nt_p", "s_nl", "s_robot", "s_robot_p", "s_jw_p",
				"s_jw", "s_fromRobot", "s_fromRobot_p", "s_nl_p", "s_co", "s_co_c",

				"b_e", "b_a", "b_nm", "b_nv", "b_nd", "b_nt", "b_ce", "b_adi", "b_timename", "b_donanswer", "b_rnm", "b_rfd", "b_robot", "b_nld", "b_jw",

				"w_rnm", "w_rnd", "w_robot", "w_nld", "w_jw", "w_nm", "w_nv", "w_nd", "w_nt", "w_cl", "w_timety", "w_timename", "s_timename_p", "s_timename", "b_timety" };
	}
}
