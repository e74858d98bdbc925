/*
 * Builds a one-row translation toolbar with a source-language combo, a swap button, a
 * target-language combo and a translate button, all created in onRefresh rather than in the
 * constructor. Each combo item index maps to a Language through a setData key equal to that index
 * as a string, and getSelectedLanguage rebuilds the key from the selection. Pressing translate
 * disables the button, stores both selections in sourceLang and targetLang, and hands them with
 * the button to the message controller's translateEditorText. The getters return the languages of
 * the last translate request, and colours follow flatSkin.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import com.memetix.mst.language.Language;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class KSMessageTranslate extends KSPanel {

	private Combo sourceCombo; //源语言选择列表
	private Combo targetCombo; //目标语言选择列表
	private Button translateBtn; //翻译按钮
	private Language sourceLang;
	private Language targetLang;
	
	private boolean flatSkin = false; //风格颜色
	
	public KSMessageTranslate(Composite parent, int style) {
		super(parent, style);
	}
	
	
	@Override
	public void onRefresh() {
		String mainver = myDao.getBaseConfigValue("mainver");
		// Flat styling applies when the configured main version is DIRSIR or the active skin is
		// the default flat skin; otherwise the blue styling is used.
		if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)||KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
			flatSkin = true;
			setBackground(swtResources.getColor(R.color_white));
		} else {
			flatSkin = false;
			setBackground(swtResources.getColor(R.color_bluee6));
		}
		
		// INHERIT_FORCE makes the labels and buttons created below draw on this panel's background
		// colour.
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//增加上边栏1px线
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc =  event.gc;
				Rectangle bounds = getClientArea();
				Color oldColor = gc.getForeground();
				int x = 0,y = 0;
				if(flatSkin) {
					gc.setForeground(swtResources.getColor(SKINR.mainColor_sashForm));
				} else {
					gc.setForeground(swtResources.getColor(R.color_bluebd));
				}
				// A coloured line at y=0 followed by a white line at y=1 draws the two-pixel top
				// border across the full client width.
				gc.drawLine(x, y, bounds.width, y); 		
				
				gc.setForeground(swtResources.getColor(R.color_white));
				y = 1;
				gc.drawLine(x, y, bounds.width, y); 
				
				// Restoring the foreground keeps this border colour from leaking into later
				// painting on the same GC.
				gc.setForeground(oldColor);
			}
		});
		
		this.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.setLayout(new GridLayout(9, false));
		
		projectGuiUtil.createLabel(this, SWT.NONE, Messages.translate_source+"：");
		sourceCombo = createLanguageCombo(this);
		// Index 5 is the auto-detect entry, the last item that createLanguageCombo adds.
		sourceCombo.select(5);
		
		KSArrowBtn swapBtn = new KSArrowBtn(this, SWT.NONE);
		swapBtn.setToolTipText(Messages.translate_swap);
		String swapImg = null;
		
		if(flatSkin) {
			swapImg = R.message_dirswap;
		} else {
			swapImg = R.message_swap;
		}
		swapBtn.initImageWithFrames(swapImg, 3, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int srcIndex = sourceCombo.getSelectionIndex();
				int tarIndex = targetCombo.getSelectionIndex();
				// An auto-detect source cannot be swapped, because the target list has no index 5,
				// and swapping equal selections would change nothing.
				if(srcIndex==5||srcIndex==tarIndex) {
					return;
				}
				sourceCombo.select(tarIndex);
				targetCombo.select(srcIndex);
			}
		});
		
		projectGuiUtil.createLabel(this, SWT.NONE, Messages.translate_target+"：");
		
		targetCombo = createLanguageCombo(this);
		// Only the display item is removed, so indices 0 to 4 still match their data keys "0" to
		// "4".
		targetCombo.remove(5);
		targetCombo.select(2);
		
		translateBtn = projectGuiUtil.createButton(this, SWT.PUSH);
		translateBtn.setText(" "+Messages.chat_translate+" ");
		this.layout();
		
		translateBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The button stays disabled here and is passed on to translateEditorText along
				// with the chosen languages.
				translateBtn.setEnabled(false);
				onTranslate();
			}
		});
		
		linkFocusListeners();
	}
	
	/**
	 * 语言列表的选择事件与翻译按钮的焦点进行链接
	 */
	private void linkFocusListeners() {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(translateBtn!=null) {
					translateBtn.setFocus();
				}
			}
		};
		sourceCombo.addSelectionListener(selectionAdapter);
		targetCombo.addSelectionListener(selectionAdapter);
	}

	@Override
	public void initData() {
	}
	
	
	private Combo createLanguageCombo(Composite parent) {
		Combo _combo = projectGuiUtil.createCombo(parent, SWT.BORDER|SWT.READ_ONLY);
		//设置combo背景色为白色
		_combo.setBackground(swtResources.getColor(R.color_white));
		_combo.add(Messages.language_zh_cn);
		// The data key must equal the item's index as a string, so the add order and the keys have
		// to stay in step.
		_combo.setData("0", Language.CHINESE_SIMPLIFIED);
		_combo.add(Messages.language_zh_tw);
		_combo.setData("1", Language.CHINESE_TRADITIONAL);
		_combo.add(Messages.language_en);
		_combo.setData("2", Language.ENGLISH);
		_combo.add(Messages.language_jp);
		_combo.setData("3", Language.JAPANESE);
		_combo.add(Messages.language_ko);
		_combo.setData("4", Language.KOREAN);
		// Width hint 50 pixels; -1 keeps the default height.
		GridData comboGd = new GridData(50, -1);
		_combo.setLayoutData(comboGd);
		_combo.add(Messages.language_auto);
		_combo.setData("5", Language.AUTO_DETECT);
		return _combo;
	}
	
	public void onTranslate() {
		// The languages are stored in fields before the call, so getSourceLanguage and
		// getTargetLanguage reflect the latest request.
		sourceLang = getSelectedLanguage(sourceCombo);
		targetLang = getSelectedLanguage(targetCombo);
		MainCtrl.getInstance().getMessageCtrl().translateEditorText(getShell(), translateBtn, sourceLang, targetLang);
	}
	
	private Language getSelectedLanguage(Combo _combo) {
		Language language = null;
		// A selection index of -1 (nothing selected) leaves the result null, and any failure in
		// the lookup or cast also yields null.
		int srcSelectedIndex = _combo.getSelectionIndex();
		try {
			if (srcSelectedIndex >= 0)
				language = (Language)_combo.getData(srcSelectedIndex+"");
		} catch (Exception e) {
		}
		return language;
	}
	
	public Language getSourceLanguage() {
		return this.sourceLang;
	}
	
	public Language getTargetLanguage() {
		return this.targetLang;
	}
}
