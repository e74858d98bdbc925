/*
 * Builds a scrollable panel with three color rows, each holding an on/off checkbox, a clickable
 * color swatch and a preview link. Checkboxes are keyed with an "_e" name and swatches with the
 * base name, so getColorKeys lists all six keys. initData and the default button both walk the
 * control tree recursively and apply a key-to-value map to every named Label (parsed as a hex
 * color) and Button (selection). saveOrUpate walks the same tree to collect each swatch's
 * background as hex and each checkbox's state, saves them and schedules a refresh.
 */
package cn.jalsavel.cs.setup.personset.highsetup;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 高级设置-主窗体颜色设置
 */
public class ColorMainSet extends SetDataBaseImpl {
	
	//默认按钮
	private KSArrowBtn defaultArrowBtn;
	
	private Composite parentComposite;//存放colorContent 的容器
	
	private Composite colorContent;//色彩相关配置
	
	public ColorMainSet(Composite parent) {
		super(parent);		
	}

	@Override
	public void buildContent() {
		this.title = Messages.bar_maincolorset;
	}
	
	/**
	 * 填充面板内容
	 */
	@Override
	public void buildFields(Composite parent) {
		// The rows go into the scroll composite's content, not into parent; colorContent is what
		// the load and collect walks start from.
		KSScrollComposite scrollComp = new KSScrollComposite(parent);
		parentComposite = parent;
		colorContent = scrollComp.getContent();
		colorContent.setLayout(frameUtil.createGridLayout(1));
		frameUtil.addSpacer(colorContent, 12);//空格
		
		//对话窗口背景色
		createColorRow(Messages.bar_dialoguecolour, Messages.bar_dialoguecolourti, "a_dr_bc_e","a_dr_bc"); 
		//消息文字色彩
		createColorRow(Messages.bar_wordback, Messages.bar_wordbackti, "a_cl_bg_e","a_cl_bg");
		//消息输入框背景色
		createColorRow(Messages.bar_inputback,"", "a_ci_bg_e","a_ci_bg");
		
		frameUtil.addSpacer(colorContent,8);
		defaultArrowBtn = createArrowButton(colorContent, Messages.base_default);
		bindDefaultButton();
		
		bindModifyListener(colorContent);
	}
	
	/**
	 * 添加一行设置
	 */
	private void createColorRow(String labelName,String labelToopTip,String name,String colorManagerName){
		Composite rowComp = new Composite(colorContent, SWT.NONE);
		// Each row has three columns, in order: checkbox, swatch, preview link.
		GridLayout gl = new GridLayout(3,false);
		gl.marginTop = 0;
		gl.marginLeft = 15;
		gl.marginRight = 15;
		gl.marginBottom=13;
		gl.verticalSpacing =2;
		rowComp.setLayout(gl);
		
		Button prefsLabel = projectGuiUtil.createButton(rowComp, SWT.CHECK, labelName, null);
		prefsLabel.setData(KS.NAME,name);
		
		//label
		Label colorlabel =projectGuiUtil.createLabel(rowComp,SWT.CENTER|SWT.BORDER);
		// The swatch is a 30 by 10 bordered label whose background is the color value itself;
		// there is no separate text field.
		GridData layoutData = new GridData(30, 10);
		layoutData.verticalAlignment = SWT.CENTER;
		colorlabel.setLayoutData(layoutData);
		colorlabel.setCursor(swtResources.getCursor(KS.HAND));
		if(colorManagerName!=null){
			colorlabel.setData("name", colorManagerName);
		}
		addColorPicker(colorlabel);
		createPreviewLink(rowComp, labelName);
		
	}
	
	private void createPreviewLink(Composite rowComp,final String name){
		CLabel preview = projectGuiUtil.createCLabelLink(rowComp, SWT.RIGHT, Messages.bar_clickimage, null);
		// 768 is SWT's GridData.FILL_HORIZONTAL (256 | 512), so the link fills and grabs the rest
		// of the row.
		preview.setLayoutData(new GridData(768));
		preview.addMouseListener(new MouseClickListener(){
			@Override
			public void mouseClick(MouseEvent e) {
				// The preview is chosen by matching the row's label text; a label that matches
				// none of the three messages opens nothing.
				if(Messages.bar_dialoguecolour.equals(name)){
					openPreviewColor(PreviewKeys.PS_MAIN_WINCOLOR.toString());
				}else if(Messages.bar_wordback.equals(name)){
					openPreviewColor(PreviewKeys.PS_MAIN_WORDCOLOR.toString());
				}else if(Messages.bar_inputback.equals(name)){
					openPreviewColor(PreviewKeys.PS_MAIN_INPUTBACK.toString());
				}
			}
			
			private void openPreviewColor(String previewKey) {
				MainCtrl.getInstance().openPreview(previewKey, getParentFrame());
			}
		});
	}
	
	/**
	 * 色彩选择器
	 */
	private void addColorPicker(Label colorLabel){
		colorLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				try {
					
					Label label = (Label) e.widget;
					if (label == null)
						return;
					Shell shell = label.getShell();
					ColorDialog d = new ColorDialog(shell);
					// The dialog opens preset to the swatch's current color, and a cancelled
					// dialog returns null, which leaves the swatch unchanged.
					d.setRGB(label.getBackground().getRGB());
					RGB rgb = d.open();
					if (rgb == null)
						return;
					String s = SWTResourceManager.rgbTo16Value(rgb);
					label.setBackground(ResourceUiInterface.swtResources.getColor(rgb));
					label.setData("value", s);
					// The saved value is read back from the label's background in
					// collectColorValue, not from the "value" data set above.
					refreshDialogState();
				} catch (Exception ex) {
				}
			}
		});
	}
	
	private void bindDefaultButton(){
		MouseClickListener listener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// 恢复默认值
				if (e.getSource() == defaultArrowBtn) {
					// Defaults are fetched for the same six keys and applied through the same walk
					// as initData, then refreshDialogState is called so the restored values count
					// as a change.
					Map<String,Object> sets = (Map) personSetCtrl.getDefaultConfigs(getColorKeys());
					loadColors(colorContent,sets);
					refreshDialogState();
				} 
			}
		};
		defaultArrowBtn.addMouseListener(listener);
	}
	
	@Override
	public void initData() {	
		// Loading is done with the dialog filter off and it is switched back on afterwards; keep
		// loadColors between the two calls.
		this.updateDialogFilter(false);
		//初始化数据
		Map<String, Object> data = personSetCtrl.getConfigValues(getColorKeys());
		this.loadColors(colorContent,data);
		this.updateDialogFilter(true);
	}
	
	/**
	 * 加载颜色数据
	 */
	private void loadColors(Composite parent, Map<String, Object> colorData) {
		// Composite children are only walked into, never matched themselves; only leaf controls
		// are given values.
		Control[] children = parent.getChildren();

		for (Control child : children) {
			if (child instanceof Composite) {
				loadColors((Composite) child,colorData);
			} else {
				applyControlValue(child, colorData);
			}
		}
	}
	
	protected Control applyControlValue(Control c, Map<String, Object> colorData) {
		Object nameNode = c.getData("name");
		if (nameNode != null && c != null) {
			Object value = colorData.get(nameNode);
			// Color
			if (c instanceof Label) {
				// The stored hex string is turned into an RGB and then into a managed Color for
				// the background, while a Button's value is read as a boolean string.
				RGB rgb = SWTResourceManager.value16ToRgb(KSUtil.getString(value));
				c.setBackground(swtResources.getColor(rgb));
			} else if (c instanceof Button) {
				((Button) c).setSelection(KSUtil.isTrue(value.toString()));
			}
		}
		return c;
	}
	
	@Override
	public boolean saveOrUpate() {
		Map<String, Object> data = new HashMap<String, Object>();
		collectColors(colorContent,data);
		// The shell is passed along with the map of up to six keys: hex strings for swatches and
		// Booleans for checkboxes.
		personSetCtrl.saveConfigValues(colorContent.getShell(), data);
		personSetCtrl.scheduleRefresh();
		return true;
	}
	
	private void collectColors(Composite colorContent,Map<String, Object> colorData){
		Control[] children = colorContent.getChildren();

		for (Control child : children) {
			if (child instanceof Composite) {
				collectColors((Composite) child,colorData);
			} else {
				collectColorValue(child, colorData);
			}
		}
	}
	
	/**
	 * 收集颜色的数据
	 */
	private void collectColorValue(Control c, Map<String, Object> map) {
		// Controls without this key are skipped, so only tagged checkboxes and swatches end up in
		// the map.
		String name = (String) c.getData(KS.NAME);

		if (c instanceof Label) {
			Label cb = (Label) c;
			if (name != null){
				map.put(name, SWTResourceManager.rgbTo16Value(cb.getBackground().getRGB()));
			}
		} else if (c instanceof Button) {
			if(name != null){
				map.put(name, ((Button) c).getSelection());
			}
		}
	}
	
	private String[] getColorKeys(){
		String[] colorKeys = {"a_dr_bc","a_cl_bg_e","a_cl_bg","a_ci_bg","a_dr_bc_e","a_ci_bg_e"};
		return colorKeys;
	}
	
}
