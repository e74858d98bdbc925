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

/**
 * 高级设置-对话列表颜色设置
 */
public class ColorSetting extends SetDataBaseImpl {

	//默认按钮
	private KSArrowBtn defaultArrowBtn;

	private Composite colorContent;//色彩相关配置

	public ColorSetting(Composite parent) {
		super(parent);
	}

	@Override
	public void buildContent() {
		this.title = Messages.bar_colorsettings;
	}

	/**
	 * 填充面板内容
	 */
	@Override
	public void buildFields(Composite parent) {
		KSScrollComposite scrollComp = new KSScrollComposite(parent);
		colorContent = scrollComp.getContent();
		colorContent.setLayout(frameUtil.createGridLayout(1));
		frameUtil.addSpacer(colorContent, 12);//空格

		//我接待的访客名称颜色
		createColorRow(Messages.bar_dialoglistvisitornamecolor_myvisitor, "a_dsn_my_e", "a_dsn_my", null);
		//其他客服接待的访客名称颜色
		createColorRow(Messages.bar_dialoglistvisitornamecolor_collvisitor, "a_dsn_co_e", "a_dsn_co", null);
		//浏览中访客
		createColorRow(Messages.bar_dialoglistvisi_viscolor, "a_vis_en", "a_vis_cl", null);
		//新到留言/转接
		createColorRow(Messages.bar_dialoglistshakecolor_set, "a_dsc_b_e", "a_dsc_b", null);
		//聊天状态色彩
		createColorRow(Messages.bar_chatstatus1, "a_dl_vb_e", "a_dl_vb_s", "a_dl_vb_d");
		//对话列表闪动提示色
		createColorRow(Messages.bar_dialoglistshakecolor_fontcolor1, "a_dsc_f_e", "a_dsc_f1", "a_dsc_f2");
		//对话列表背景色
		createColorRow(Messages.bar_background, "a_dcc_e", "a_dcc_b", "a_dcc_sb");

		frameUtil.addSpacer(colorContent, 8);
		defaultArrowBtn = createArrowButton(colorContent, Messages.base_default);
		bindDefaultButton();

		bindModifyListener(colorContent);
	}

	/**
	 * 添加一行设置：启用复选框、一个或两个颜色、预览链接
	 */
	private void createColorRow(String labelName, String enableName, String colorName, String secondColorName) {
		Composite rowComp = new Composite(colorContent, SWT.NONE);
		GridLayout gl = new GridLayout(secondColorName == null ? 3 : 4, false);
		gl.marginTop = 0;
		gl.marginLeft = 15;
		gl.marginRight = 15;
		gl.marginBottom = 13;
		gl.verticalSpacing = 2;
		rowComp.setLayout(gl);

		Button enableButton = projectGuiUtil.createButton(rowComp, SWT.CHECK, labelName, null);
		enableButton.setData(KS.NAME, enableName);

		createColorLabel(rowComp, colorName);
		if (secondColorName != null) {
			createColorLabel(rowComp, secondColorName);
		}
		createPreviewLink(rowComp, labelName);
	}

	private void createColorLabel(Composite rowComp, String name) {
		Label colorlabel = projectGuiUtil.createLabel(rowComp, SWT.CENTER | SWT.BORDER);
		GridData layoutData = new GridData(30, 10);
		layoutData.verticalAlignment = SWT.CENTER;
		colorlabel.setLayoutData(layoutData);
		colorlabel.setCursor(swtResources.getCursor(KS.HAND));
		colorlabel.setData(KS.NAME, name);
		addColorPicker(colorlabel);
	}

	private void createPreviewLink(Composite rowComp, final String name) {
		CLabel preview = projectGuiUtil.createCLabelLink(rowComp, SWT.RIGHT, Messages.bar_clickimage, null);
		preview.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		preview.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				if (Messages.bar_dialoglistvisitornamecolor_myvisitor.equals(name)) {
					openPreviewColor(PreviewKeys.PS_TALK_COLOR.toString());
				} else if (Messages.bar_dialoglistvisitornamecolor_collvisitor.equals(name)
						|| Messages.bar_dialoglistvisi_viscolor.equals(name)) {
					openPreviewColor(PreviewKeys.PS_REST_COLOR.toString());
				} else if (Messages.bar_dialoglistshakecolor_set.equals(name)) {
					openPreviewColor(PreviewKeys.PS_TALK_BACKCOLOR.toString());
				} else if (Messages.bar_dialoglistshakecolor_fontcolor1.equals(name)) {
					openPreviewColor(PreviewKeys.PS_TALK_BLINKCOLOR.toString());
				} else if (Messages.bar_chatstatus1.equals(name)) {
					openPreviewColor(PreviewKeys.PS_TALK_SATUSCOLOR.toString());
				} else if (Messages.bar_background.equals(name)) {
					openPreviewColor(PreviewKeys.PS_TALK_SORTCOLOR.toString());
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
	private void addColorPicker(Label colorLabel) {
		colorLabel.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				Label label = (Label) e.widget;
				ColorDialog d = new ColorDialog(label.getShell());
				d.setRGB(label.getBackground().getRGB());
				RGB rgb = d.open();
				if (rgb == null)
					return;
				label.setBackground(ResourceUiInterface.swtResources.getColor(rgb));
				refreshDialogState();
			}
		});
	}

	private void bindDefaultButton() {
		defaultArrowBtn.addMouseListener(new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// 恢复默认值
				Map<String, Object> sets = (Map) personSetCtrl.getDefaultConfigs(getColorKeys());
				loadColors(colorContent, sets);
				refreshDialogState();
			}
		});
	}

	@Override
	public void initData() {
		this.updateDialogFilter(false);
		Map<String, Object> data = personSetCtrl.getConfigValues(getColorKeys());
		this.loadColors(colorContent, data);
		this.updateDialogFilter(true);
	}

	/**
	 * 加载颜色数据
	 */
	private void loadColors(Composite parent, Map<String, Object> colorData) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Composite) {
				loadColors((Composite) child, colorData);
				continue;
			}
			Object name = child.getData(KS.NAME);
			if (name == null || colorData.get(name) == null) {
				continue;
			}
			Object value = colorData.get(name);
			if (child instanceof Label) {
				child.setBackground(swtResources.getColor(SWTResourceManager.value16ToRgb(KSUtil.getString(value))));
			} else if (child instanceof Button) {
				((Button) child).setSelection(KSUtil.isTrue(value.toString()));
			}
		}
	}

	@Override
	public boolean saveOrUpate() {
		Map<String, Object> data = new HashMap<String, Object>();
		collectColors(colorContent, data);
		personSetCtrl.saveConfigValues(colorContent.getShell(), data);
		personSetCtrl.scheduleRefresh();
		return true;
	}

	/**
	 * 收集颜色的数据
	 */
	private void collectColors(Composite parent, Map<String, Object> colorData) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Composite) {
				collectColors((Composite) child, colorData);
				continue;
			}
			String name = (String) child.getData(KS.NAME);
			if (name == null) {
				continue;
			}
			if (child instanceof Label) {
				colorData.put(name, SWTResourceManager.rgbTo16Value(child.getBackground().getRGB()));
			} else if (child instanceof Button) {
				colorData.put(name, ((Button) child).getSelection());
			}
		}
	}

	private String[] getColorKeys() {
		String[] colorKeys = { "a_dsn_my_e", "a_dsn_my", "a_dsn_co_e", "a_dsn_co", "a_vis_en", "a_vis_cl",
				"a_dsc_b_e", "a_dsc_b", "a_dl_vb_e", "a_dl_vb_s", "a_dl_vb_d",
				"a_dsc_f_e", "a_dsc_f1", "a_dsc_f2", "a_dcc_e", "a_dcc_b", "a_dcc_sb" };
		return colorKeys;
	}
}
