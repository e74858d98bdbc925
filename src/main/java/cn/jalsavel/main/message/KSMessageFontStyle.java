/*
 * Builds the font-style bar for the message editor and keeps its choices in the config store
 * through myDao. onRefresh picks a white or blue background from the main-version setting or the
 * flat skin, and paints a two-line top border. It also lays out a nine-column grid with a
 * font-size combo; a choice there is saved under a_dr_fzall and passed to the message controller.
 * loadFontFamilies reads the system fonts on a background job and fills a combo on the UI thread.
 * addListeners wires the color, bold, italic, underline and reset labels and the two combos. Each
 * action toggles or sets a value, applies it through the message controller and writes it back to
 * config.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * 字体样式
 */
public class KSMessageFontStyle extends KSPanel {
	
	/**
	 * Created on first use and then reused, so later opens start from the dialog's last colour;
	 * only the first creation seeds it from the stored e_ts_c value.
	 */
	private ColorDialog colorDialog = null;
	
	private Combo fontSizeCombo;//字体大小
	private CLabel colorLabel;//字体颜色
	private CLabel boldLabel;//加粗
	private CLabel italicLabel;//斜体
	private CLabel underlineLabel;//下划线
	private Combo fontNameCombo;//字体名称
	/**
	 * Set by onRefresh and read by the paint listener and the click handler to choose the border
	 * colour and the toggle highlight image.
	 */
	private boolean isFlatSkin = false;

	private CLabel resetLabel;//重置
	
	public KSMessageFontStyle(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void onRefresh() {
		String mainverType = myDao.getBaseConfigValue("mainver");
		// Flat styling applies when the main-version setting names DIRSIR or the current skin name
		// matches the flat skin's default type.
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainverType) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)) {
			this.isFlatSkin = true;
			this.setBackground(swtResources.getColor(R.color_white));
		}else{
			this.isFlatSkin = false;
			this.setBackground(swtResources.getColor(R.color_bluee6));
		}
		// INHERIT_FORCE makes child controls paint with this panel's background.
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		// Draws a one-pixel skin-coloured line at y=0 and a white line at y=1 across the client
		// width.
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle rect = getClientArea();
				Color oldColor = gc.getForeground();
				int x = 0, y = 0;
				if(isFlatSkin){
					gc.setForeground(swtResources.getColor(SKINR.mainColor_sashForm));
				}else{
					gc.setForeground(swtResources.getColor(R.color_bluebd));
				}
				gc.drawLine(x, y, rect.width, y);
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.drawLine(x, y+1, rect.width, y + 1);
				// Restoring the foreground leaves the GC as it was for any other paint work.
				gc.setForeground(oldColor);
			}
		});

		GridLayout gridLayout = new GridLayout(9, false);
		this.setLayout(gridLayout);
		projectGuiUtil.createLabel(this, SWT.NONE, "字体大小：");
		//字体大小
		fontSizeCombo = createFontSizeCombo(this);
		String a_dr_fzall = myDao.getStringConfigValue("a_dr_fzall");
		// Hands the stored a_dr_fzall value to frameUtil to preselect an item.
		frameUtil.selectComboItem(fontSizeCombo, a_dr_fzall);
		SelectionAdapter l = new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				if(e.getSource() == fontSizeCombo){
					int idx = fontSizeCombo.getSelectionIndex();
					// Each item keeps its raw size in widget data keyed by the index string, so
					// index 2 yields "16" rather than the "16px" label.
					String val = KSUtil.getString(fontSizeCombo.getData(""+idx));
					//修改数据库
					myDao.updateConfigValue("a_dr_fzall", val);
					//调用访问修改
					MainCtrl.getInstance().getMessageCtrl().setFontSize(val);
				}
			}
		};
		fontSizeCombo.addSelectionListener(l);

	}

	/**
	 * 字体大小Combo
	 */
	public static Combo createFontSizeCombo(Composite parent){
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setToolTipText(Messages.base_fontsize);
		combo.setBackground(swtResources.getColor(R.color_white));
		// The visible label and the stored value are kept apart: entry i shows labels[i] + "px"
		// and stores sizes[i] under the key "i"; e.g. index 4 shows "24px" and stores "24".
		final String sizes[] = new String[] { "12", "14", "16", "18", "24" };
		final String labels[] = new String[] { "12", "14", "16", "18", "24" };
		int idx = 0;
		for (String size : sizes) {
			combo.add(labels[idx] + "px");
			combo.setData(""+idx, size);
			idx++;
		}
		return combo;
	}
	
	/**
	 * 加载字体
	 */
	public void loadFontFamilies(final Combo combo) {
		// Font lookup runs on an Eclipse job off the UI thread. Combo changes are posted back with
		// asyncExec because SWT widgets may only be touched on the display thread.
		Job job = new Job("initFont") {
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					 int idx = 0, idx1 = 0;
					 String defFontName = null;
					 /**
					  * 如果有设置值则优先选取，如果没有，则显示中文所对的字体（值确定：SimSun、微软雅黑）
					  */
					 final String families[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
					 // A saved font name takes priority. Without one, a Chinese language setting
					 // looks up two default families, and a hit for the second replaces the first.
					 String fontName = myDao.getStringConfigValue("e_ts_f");
					 if(KSUtil.isNotEmpty(fontName)){
						 // binarySearch returns a negative value when the name is absent, and the
						 // select call below turns that into index 0.
						 idx = Arrays.binarySearch(families, fontName);
	                 }else if(LanguageType.CHINESE.getValue().equals(myDao.getLanguage())){
		            	 //默认显示宋体字
	                	 defFontName = "宋体";
	                	 idx = Arrays.binarySearch(families, defFontName);
	                	 //优先使用微软雅黑字体
		            	 defFontName = "微软雅黑";
		            	 idx1 = Arrays.binarySearch(families, defFontName);
	                 }
					 // Only a positive index from the second lookup overrides idx; e.g. idx=-3 and
					 // idx1=7 gives 7, while idx1 of 0 or below leaves idx unchanged.
					 if(idx1 > 0){
						 idx = idx1;
					 }
					 // Copied into a final local so the anonymous Runnable can capture it.
					 final int finalIdx = idx;
					 getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							for(String family : families){
								combo.add(family);
							}
							// Any negative index falls back to the first entry.
							combo.select(finalIdx >= 0 ? finalIdx:0);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print("加载字体",e);
				}
		        // Errors are only logged; the job reports OK in every case.
		        return Status.OK_STATUS;
		    }
		};
		job.schedule();
	}
	
	/**
	 * 监听器：各控制事件监听
	 */
	private void addListeners() {
		// One listener serves every label and branches on e.widget.
		MouseClickListener l = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Widget w = e.widget;
				Object flag = null;
				String mainvertype = myDao.getBaseConfigValue("mainver");
				// The pressed-state image for toggles depends on the skin chosen in onRefresh.
				String message_fontBase = isFlatSkin ? R.message_fontDirsl : R.message_fontSl;
				if(w.equals(colorLabel)){
					if (colorDialog == null) {
						colorDialog = new ColorDialog(getShell());
						// Seeds the dialog from the stored hex colour string e_ts_c, converted to
						// RGB.
						colorDialog.setRGB(SWTResourceManager.value16ToRgb(myDao.getStringConfigValue("e_ts_c")));
					}
					RGB rgb = colorDialog.open();
					// A null result means the dialog was cancelled, so nothing is applied or
					// stored.
					if (rgb != null) {
						//调用访问修改
						MainCtrl.getInstance().getMessageCtrl().setFontColor(rgb);
						String e_ts_c = SWTResourceManager.rgbTo16Value(rgb);
						myDao.updateConfigValue("e_ts_c", e_ts_c);
					}
				}else if(w.equals(boldLabel)){
					// Toggles by inverting the stored value, not the label state. A stored false
					// becomes true, which applies bold, sets the highlight image and saves "true";
					// the next click reverses it.
					boolean attr = !myDao.getBooleanConfigValue("e_ts_b");
					//调用访问修改
					MainCtrl.getInstance().getMessageCtrl().setBold(attr);
					if(attr){
						boldLabel.setBackgroundImage(swtResources.getImage(message_fontBase));
						myDao.updateConfigValue("e_ts_b", KSUtil.getString(attr));
					}else{
						boldLabel.setBackgroundImage(null);
						myDao.updateConfigValue("e_ts_b", KSUtil.getString(attr));
					}
				}else if(w.equals(italicLabel)){
					// Same toggle pattern as bold, under the e_ts_i key.
					boolean attr = !myDao.getBooleanConfigValue("e_ts_i");
					//调用访问修改
					MainCtrl.getInstance().getMessageCtrl().setItalic(attr);
					if(attr){
						italicLabel.setBackgroundImage(swtResources.getImage(message_fontBase));
						myDao.updateConfigValue("e_ts_i", KSUtil.getString(attr));
					}else{
						italicLabel.setBackgroundImage(null);
						myDao.updateConfigValue("e_ts_i", KSUtil.getString(attr));
					}
				}else if(w.equals(underlineLabel)){
					// Same toggle again, but it writes the literal "true" and "false" strings.
					boolean attr = !myDao.getBooleanConfigValue("e_ts_u");
					//调用访问修改
					MainCtrl.getInstance().getMessageCtrl().setUnderline(attr);
					if(attr){
						underlineLabel.setBackgroundImage(swtResources.getImage(message_fontBase));
						myDao.updateConfigValue("e_ts_u", "true");
					}else{
						underlineLabel.setBackgroundImage(null);
						myDao.updateConfigValue("e_ts_u", "false");
					}
				}else if(w.equals(resetLabel)){
					//调用访问修改
					MainCtrl.getInstance().getMessageCtrl().resetFontStyle();
				}
			}
		};
		colorLabel.addMouseListener(l);
		boldLabel.addMouseListener(l);
		italicLabel.addMouseListener(l);
		underlineLabel.addMouseListener(l);
		// The reset label is optional, so it is wired only when present.
		if(resetLabel != null){
			resetLabel.addMouseListener(l);
		}
		
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				if(e.getSource() == fontNameCombo){
					String fontName = fontNameCombo.getText().trim();
					// Names that are blank after trimming are ignored, so neither the controller
					// nor e_ts_f gets an empty font.
					if (fontName.length() > 0) {
						//调用访问修改
						MainCtrl.getInstance().getMessageCtrl().setFontName(fontName);
						//修改数据库
						myDao.updateConfigValue("e_ts_f", fontName);
					}
				}else if(e.getSource() == fontSizeCombo){
					// Here the size is stored as the item index under e_ts_s, unlike onRefresh,
					// which stores the size value under a_dr_fzall; e.g. choosing "18px" saves
					// "3".
					int idx = fontSizeCombo.getSelectionIndex();
					//调用访问修改
					MainCtrl.getInstance().getMessageCtrl().setFontSizeIndex(idx);
					//修改数据库
					myDao.updateConfigValue("e_ts_s", idx+"");
				}
			}
		};
		fontNameCombo.addSelectionListener(listener);
		fontSizeCombo.addSelectionListener(listener);
	}
	
}
