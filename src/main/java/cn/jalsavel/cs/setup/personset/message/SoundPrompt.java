/*
 * Builds the sound-notification page inside a scrolling composite: a header bar over a
 * seven-column soundPanel, where each of six rows has a title, a play button, a read-only path
 * field, an open button and a toggle. Each play button stores an "index" data value pointing into
 * soundTexts, so one shared listener can find the path for the row clicked. A second shared
 * listener tells the open buttons apart by identity and also handles the restore-default arrow.
 * Row builders need playIcon, openIcon and soundTexts set first, and bindButtonListeners needs
 * every button already built.
 */
package cn.jalsavel.cs.setup.personset.message;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 声音提示
 *
 */
public class SoundPrompt extends WarningContent {

	/**
	 * Toggle label for new messages, tagged "s_nm"; each Hint field below is its row's toggle in
	 * the same way.
	 */
	private Label newMessageHint;
	private Text newMessageText;
	private CLabel newMessagePlayBtn;
	private CLabel newMessageOpenBtn;
	private Label newVisitorHint;//新访客提示
	private Text newVisitorText;
	private CLabel newVisitorPlayBtn;//新访客播放
	private CLabel newVisitorOpenBtn;//新访客打开
	private Label newDialogHint;//新会话提示
	private Text newDialogText;
	private CLabel newDialogPlayBtn;
	private CLabel newDialogOpenBtn;
	private Label newTransferHint;//新转接提示
	private Text newTransferText;
	private CLabel newTransferPlayBtn;
	private CLabel newTransferOpenBtn;
	private Label colleagueHint;//同事提示
	private Text colleagueText;
	private CLabel colleaguePlayBtn;
	private CLabel colleagueOpenBtn;
	private Label listenHint;//新监听提示
	private Text listenText;
	private CLabel listenPlayBtn;
	private CLabel listenOpenBtn;
	private Image playIcon;
	private Image openIcon;
	/**
	 * Path fields reached through the play buttons' "index" data. Slot numbers follow those
	 * indices, not row order: slot 2 is the transfer path even though the dialog row, which uses
	 * slot 3, is built first.
	 */
	private Text[] soundTexts;
	private Composite soundPanel;
	private KSArrowBtn arrowBtn;

	public SoundPrompt(Composite parentComposite){
		super(parentComposite);
	}	
	
	@Override
	public void buildContent() {
		title=Messages.bar_pingpong;
	}

	@Override
	public void buildFields(Composite parentComposite) {
		
		// Everything is placed in the scrolled content rather than directly in parentComposite,
		// and the modify listener is bound to this same content at the end.
		Composite scroll = new KSScrollComposite(parentComposite).getContent();
		
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.marginRight = 36;
		gl.marginLeft = 15;
		gl.verticalSpacing = 5;
		scroll.setLayout(gl);
		
		// One slot per row; it must exist before the row builders write into it.
		this.soundTexts = new Text[6];
		
		// Loaded before the rows because createPlayButton and createOpenButton read these fields
		// when they run.
		playIcon = swtResources.getImage(R.person_play);
		openIcon = swtResources.getImage(R.person_open);
		
		frameUtil.createHeightLabel(scroll, 10);
		//描述
		Label desc = projectGuiUtil.createLabel(scroll, SWT.NONE,Messages.mysetup_warning_desc);
		desc.setForeground(swtResources.getColor(R.color_gray72));
		
		Composite title = new Composite(scroll, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
		
		title.setBackgroundImage(swtResources.getImage(R.person_bar));
		// Seven header cells (type, bar, play, bar, file, bar, status), matching soundPanel's
		// seven columns.
		GridLayout bLayout = frameUtil.createGridLayout(7);
		bLayout.horizontalSpacing = 4;
		title.setLayout(bLayout);
		
		CLabel typeLb = projectGuiUtil.createCLabel(title,SWT.NONE);//类型
		// Fixed 95 x 20 size for the type header cell.
		GridData typeGd = new GridData(95,20);
		typeLb.setLayoutData(typeGd);
		typeLb.setText(Messages.base_type);
		
		Label line = projectGuiUtil.createLabel(title);//竖线
		line.setImage(swtResources.getImage(R.person_wal));

		Label playLb = projectGuiUtil.createLabel(title,SWT.LEFT,Messages.sound_paly);//播放
		line = projectGuiUtil.createLabel(title);//这一个竖线
		line.setImage(swtResources.getImage(R.person_wal));
		
		createFixedHeightCLabel(title,SWT.NONE).setText(Messages.sound_file);//播放文件

		line = projectGuiUtil.createLabel(title);//竖线
		line.setImage(swtResources.getImage(R.person_wal));

		//--------------开关
		Label rightLabel = projectGuiUtil.createLabel(title,SWT.NONE,Messages.base_status);
		GridData rightGd = new GridData();
		rightGd.widthHint = 75;
		bLayout.marginRight = 5;
		rightLabel.setLayoutData(rightGd);

		soundPanel = new Composite(scroll, SWT.NONE);
		GridLayout lt = frameUtil.createGridLayout(7);
		lt.marginTop = 0;
		lt.marginRight = 3;
		soundPanel.setLayout(lt);
		
		soundPanel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));

		// Rows are built as message, visitor, dialog, transfer, colleague, listen; that order
		// differs from their soundTexts indices.
		createNewMessageRow(soundPanel);
		
		createNewVisitorRow(soundPanel);
				
		createNewDialogRow(soundPanel);
	
		createNewTransferRow(soundPanel);
		
		createColleagueRow(soundPanel);
		
		createListenRow(soundPanel);
		
		frameUtil.createHeightLabel(scroll, 2);
		//恢复默认
		arrowBtn = this.createDefaultArrowButton(scroll);
		
	    // Must come after the row builders, because it adds listeners to button fields they
	    // assign; called earlier, it would throw NullPointerException.
	    bindButtonListeners();
	    //注册内容修改监听
		this.bindModifyListener(scroll);

	}
	
	private void bindButtonListeners() {
		
		MouseAdapter playListener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only button 1 starts playback; any other mouse button returns at once.
				if (e.button != 1) {
					return;
				}
				try {
					CLabel ct = (CLabel) e.getSource();
					// Unboxes the index set by the row builder: clicking the visitor play button
					// reads 1, so soundTexts[1]'s trimmed path is played. A label without "index"
					// would fail the unboxing, and the catch below prints that error.
					int index = (Integer) ct.getData("index");
					String path = soundTexts[index].getText().trim();				
					// The trimmed path is passed on as is, including an empty string when no file
					// has been chosen.
					MainCtrl.getInstance().getMainShell().getKsDialogList().playSound(path);
				} catch (Exception ex) {
					PrintInfoUtil.print(ex);
				}
			}
		};

		newMessagePlayBtn.addMouseListener(playListener);
		newVisitorPlayBtn.addMouseListener(playListener);
		newDialogPlayBtn.addMouseListener(playListener);
		newTransferPlayBtn.addMouseListener(playListener);
		colleaguePlayBtn.addMouseListener(playListener);
		listenPlayBtn.addMouseListener(playListener);
		
		// One listener serves the six open buttons and the arrow; it tells them apart by comparing
		// the event source with each field.
		MouseClickListener clickListener = new MouseClickListener() {
			public void mouseClick(MouseEvent e) {
				if (e.button != 1) {
					return;
				}
				if (e.getSource() == newMessageOpenBtn) {
					chooseSoundFile(newMessageText);
				} else if (e.getSource() == newVisitorOpenBtn) {
					chooseSoundFile(newVisitorText);
				} else if (e.getSource() == newDialogOpenBtn) {
					chooseSoundFile(newDialogText);
				} else if (e.getSource() == newTransferOpenBtn) {
					chooseSoundFile(newTransferText);
				} else if (e.getSource() == colleagueOpenBtn) {
					chooseSoundFile(colleagueText);
				} else if (e.getSource() == listenOpenBtn) {
					chooseSoundFile(listenText);
				} else if (e.getSource() == arrowBtn) {
					// Defaults for all sound keys go back into soundPanel's controls; nothing is
					// stored until saveOrUpate.
					Map<String, Object> valueMap = (Map) personSetCtrl.getDefaultConfigs(getSoundKeys());
					fillValues(soundPanel, valueMap);
				}
			}
		};
		
		newMessageOpenBtn.addMouseListener(clickListener);
		newVisitorOpenBtn.addMouseListener(clickListener);
		newDialogOpenBtn.addMouseListener(clickListener);
		newTransferOpenBtn.addMouseListener(clickListener);
		listenOpenBtn.addMouseListener(clickListener);
		colleagueOpenBtn.addMouseListener(clickListener);
		arrowBtn.addMouseListener(clickListener);
	}
	
	private void chooseSoundFile(Text text) {
		FileDialog fileDialog = new FileDialog(parentComposite.getShell(),SWT.OPEN);
		// The dialog lists only .wav files.
		fileDialog.setFilterExtensions(new String[]{"*.wav"});
        // Starts in the sound folder under the app config path.
        fileDialog.setFilterPath(FileUtil.getAppConfigPath() + "/sound");
        String fullUrl = fileDialog.open();
        // FileDialog.open returns null on cancel, so the field keeps its previous path.
        if(fullUrl!=null){
            text.setText(fullUrl);
        }
	}
	

	@Override
	public String getValidationError() {	
		return null;
	}
	
	//-------------------------------------------------

	private void addSpacer(Composite p){
		// Each row builder calls this both before its own cells and again before its divider.
		frameUtil.createSpannedLabel(p, 1, 7);
	}
	//---------------------------------
	
	private void createNewMessageRow(Composite p){
		// Cells follow the header columns: spacer, title, play button, hidden filler, path field,
		// open button, toggle.
		addSpacer(p);
		
		CLabel newMessage = this.createPlainCLabel(p, SWT.NONE);
		newMessage.setText(Messages.sound_newmessage + " ");
		
		newMessagePlayBtn = this.createPlayButton(p);
		createHiddenLabel(p);
		//文件路径
		newMessageText = this.createSoundText(p);
		// The path key ends in "_p" and the toggle below uses the bare "s_nm"; both pairs appear
		// in getSoundKeys.
		this.setControlName(newMessageText, "s_nm_p");
		
		//打开
		newMessageOpenBtn = this.createOpenButton(p);

		//开关
		newMessageHint = this.createToggleLabel(p,SWT.CENTER,true);
		this.setControlName(newMessageHint, "s_nm");
		
		// Index 0 ties this play button to soundTexts[0]; change both lines together or playback
		// reads another row's path.
		this.newMessagePlayBtn.setData("index", 0);
		this.soundTexts[0] = newMessageText;
		
		
		addSpacer(p);
		this.createDividerLabel(p,9);
	
	}
	
	private Label createDividerLabel(Composite p,int horizontalSpan){
		//不可见的横线
		Label line = projectGuiUtil.createLabel(p, SWT.NONE);
		GridData lltgd = new GridData(SWT.FILL,SWT.CENTER,true,false);
		// The line is 1 px high and hidden, but since its GridData does not exclude it, it still
		// takes up its row in the layout.
		lltgd.heightHint = 1;
		lltgd.horizontalSpan=horizontalSpan;
		line.setBackgroundImage(swtResources.getImage(R.person_spar));
		line.setLayoutData(lltgd);
		line.setVisible(false);
		return line;
	}
	
	private void createNewVisitorRow(Composite p){
		addSpacer(p);
		
		CLabel newVisitor = this.createPlainCLabel(p, SWT.LEFT);
		newVisitor.setText(Messages.sound_newvisitor + " ");
		
		newVisitorPlayBtn = this.createPlayButton(p);
		createHiddenLabel(p);
		//文件路径
		newVisitorText = this.createSoundText(p);
		this.setControlName(newVisitorText, "s_nv_p");
		
		//打开
		newVisitorOpenBtn = this.createOpenButton(p);

		//开关
		newVisitorHint = this.createToggleLabel(p,SWT.CENTER,true);
		this.setControlName(newVisitorHint, "s_nv");
		
		// Index 1 ties this play button to soundTexts[1].
		this.newVisitorPlayBtn.setData("index", 1);
		this.soundTexts[1] = newVisitorText;
		
		
		addSpacer(p);
		createDividerLabel(p,9);
	}
	
	private void createNewTransferRow(Composite p){
		addSpacer(p);
		
		CLabel newTransfer = this.createPlainCLabel(p, SWT.LEFT);
		newTransfer.setText(Messages.sound_newtransfer + " ");
		
		newTransferPlayBtn = this.createPlayButton(p);
		createHiddenLabel(p);
		//文件路径
		newTransferText = this.createSoundText(p);
		this.setControlName(newTransferText, "s_nt_p");
		
		//打开
		newTransferOpenBtn = this.createOpenButton(p);

		//开关
		newTransferHint = this.createToggleLabel(p,SWT.CENTER,true);
		this.setControlName(newTransferHint, "s_nt");
		
		// Index 2, although this row is built fourth.
		this.newTransferPlayBtn.setData("index", 2);
		this.soundTexts[2] = newTransferText;
		
		
		addSpacer(p);
		createDividerLabel(p,9);
	}
	
	private void createNewDialogRow(Composite p){
		addSpacer(p);
		
		CLabel newDialog = this.createPlainCLabel(p, SWT.LEFT);
		newDialog.setText(Messages.sound_newdialog + " ");
		
		newDialogPlayBtn = this.createPlayButton(p);
		createHiddenLabel(p);
		//文件路径
		newDialogText = this.createSoundText(p);
		this.setControlName(newDialogText, "s_nd_p");
		
		//打开
		newDialogOpenBtn = this.createOpenButton(p);

		//开关
		newDialogHint = this.createToggleLabel(p,SWT.CENTER,true);
		this.setControlName(newDialogHint, "s_nd");
		
		// Index 3, although this row is built third.
		this.newDialogPlayBtn.setData("index", 3);
		this.soundTexts[3] = newDialogText;
		
		
		addSpacer(p);
		createDividerLabel(p,9);
	}
	
	
	private void createListenRow(Composite p){
		addSpacer(p);
		
		CLabel listenLb = this.createPlainCLabel(p, SWT.LEFT);
		listenLb.setText(Messages.sound_newlisten + " ");
		
		listenPlayBtn = this.createPlayButton(p);
		createHiddenLabel(p);
		//文件路径
		listenText = this.createSoundText(p);
		this.setControlName(listenText, "s_nl_p");
		
		//打开
		listenOpenBtn = this.createOpenButton(p);

		//开关
		listenHint = this.createToggleLabel(p,SWT.CENTER,true);
		this.setControlName(listenHint, "s_nl");
		
		// Index 4 for the listen row, which, unlike the others, also gets a description line
		// below.
		this.listenPlayBtn.setData("index", 4);
		this.soundTexts[4] = listenText;
		
		this.createDescriptionLabel(p, Messages.sound_newlistentitle, 9);
		
		addSpacer(p);
		createDividerLabel(p,9);
	}
	
	private void createColleagueRow(Composite p){
		addSpacer(p);
		
		CLabel colleagueLb = this.createPlainCLabel(p, SWT.LEFT);
		colleagueLb.setText(Messages.bubble_newcolleague + " ");
		
		colleaguePlayBtn = this.createPlayButton(p);
		createHiddenLabel(p);
		//文件路径
		colleagueText = this.createSoundText(p);
		// This path key ends in "_c" rather than "_p"; getSoundKeys lists it as "s_co_c".
		this.setControlName(colleagueText, "s_co_c");
		
		//打开
		colleagueOpenBtn = this.createOpenButton(p);

		//开关
		colleagueHint = this.createToggleLabel(p,SWT.CENTER,true);
		this.setControlName(colleagueHint, "s_co");
		
		// Index 5, the colleague row built fifth.
		this.colleaguePlayBtn.setData("index", 5);
		this.soundTexts[5] = colleagueText;
		
		
		addSpacer(p);
		createDividerLabel(p,9);
	}

	
	//-------------------------------------------------

	private Text createSoundText(Composite p){
		// The user cannot type into it; its text arrives through chooseSoundFile or the loaded
		// config values.
		Text t = projectGuiUtil.createText(p, SWT.BORDER|SWT.READ_ONLY);
		// 170 px wide; -1 is SWT.DEFAULT, so height follows the font.
		GridData gd = new GridData(170,-1);
		t.setLayoutData(gd);
		t.setBackground(swtResources.getColor(R.color_white));
		return t;
	}
	
	private CLabel createPlayButton(Composite p){
		// Play buttons use the plain CLabel builder; open buttons use the fill builder below.
		CLabel playBtn = this.createPlainCLabel(p, SWT.CENTER);
		playBtn.setImage(playIcon);
		playBtn.addMouseTrackListener(createHandCursorListener());
		return playBtn;
	}
	
	private CLabel createOpenButton(Composite p){
		CLabel openBtn = this.createFillCLabel(p, SWT.CENTER);
		openBtn.setImage(openIcon);
		openBtn.addMouseTrackListener(createHandCursorListener());
		return openBtn;
	}
	
	private MouseTrackListener createHandCursorListener(){
		// One cursor per listener, taken from swtResources and not disposed here.
		final Cursor handCursor = swtResources.getCursor(KS.HAND);
		return new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				CLabel playButton = (CLabel) e.widget;
				playButton.setCursor(handCursor);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				CLabel playButton = (CLabel) e.widget;
				// A null cursor restores the widget's default pointer when the mouse leaves.
				playButton.setCursor(null);
			}
		};
	}
		
	@Override
	public void initData() {
		// The toggle and path values are loaded with updateDialogFilter switched off and turned
		// back on afterwards.
		updateDialogFilter(false);
		
		Map<String, Object> valueMap = personSetCtrl.getConfigValues(getSoundKeys());
		
		fillValues(soundPanel, valueMap);
		
		updateDialogFilter(true);
	}
	
	@Override
	public boolean saveOrUpate() {
		// Filled only from controls under soundPanel; the method returns true whatever the save
		// call does.
		Map<String,Object> valueMap = new HashMap<String, Object>();
		
		collectValues2(soundPanel, valueMap);
		
		//采集后，调用Control提供的方法保存
		personSetCtrl.saveConfigValues(soundPanel.getShell(), valueMap);
		return true;
	}
	
	private String[] getSoundKeys(){
		// Twelve keys, toggle then path for each row, in build order rather than soundTexts index
		// order.
		String[] keys = new String[]{"s_nm","s_nm_p","s_nv","s_nv_p"
				,"s_nd","s_nd_p","s_nt","s_nt_p","s_nl","s_nl_p"
				,"s_co","s_co_c"};
		return keys;
	}

}
