package cn.jalsavel.cs.util;

import cn.jalsavel.cs.ui.KSButton;
import cn.jalsavel.cs.view.KsTableItem;
import cn.jalsavel.cs.view.KsTableItemCell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.validate.KSValidateText;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import java.util.Date;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * 界面控件生成工具：按皮肤字体、颜色创建标签、按钮、文本框、下拉框等控件
 */
public class ProjectGuiUtil implements ResourceInterface{
	
	private static ProjectGuiUtil guiUtil = new ProjectGuiUtil();
	
	public static ProjectGuiUtil getInstance(){
		return guiUtil;
	}
	
	//-----------------------------------------------Label-----------------------------------------------
	
	public static Label createLabel(Composite parent){
		return createLabel(parent, SWT.NONE);
	}
	
	public static Label createLabel(Composite parent, int style){
		Label label = new Label(parent, style);
		label.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return label;
	}
	
	public static Label createLabel(Composite parent, int style, String text){
		Label label = createLabel(parent, style);
		if(text != null){
			label.setText(text);
		}
		return label;
	}
	
	/**
	 * 图片标签：key为皮肤中的图片时显示图片，否则显示为文字
	 */
	public static Label createLabel(Composite parent, String key){
		Label label = createLabel(parent, SWT.NONE);
		if(KSUtil.isNotEmpty(key) && KSUtil.isNotEmpty(swtResources.getImagePath(key))){
			label.setImage(swtResources.getImage(key));
		}else if(key != null){
			label.setText(key);
		}
		return label;
	}
	
	public static Label createLabel(Composite parent, String text, String image, String foreground){
		return createLabel(parent, SWT.NONE, text, image, foreground, null, null);
	}
	
	/**
	 * 生成标签
	 * @param image 图片Key，为空时不设置
	 * @param foreground 前景色Key，为空时不设置
	 * @param background 背景色Key，为空时不设置
	 * @param font 字体，为空时使用默认字体
	 */
	public static Label createLabel(Composite parent, int style, String text, String image, String foreground, String background, Font font){
		Label label = createLabel(parent, style, text);
		if(KSUtil.isNotEmpty(image)){
			label.setImage(swtResources.getImage(image));
		}
		if(KSUtil.isNotEmpty(foreground)){
			label.setForeground(swtResources.getColor(foreground));
		}
		if(KSUtil.isNotEmpty(background)){
			label.setBackground(swtResources.getColor(background));
		}
		if(font != null){
			label.setFont(font);
		}
		return label;
	}
	
	/** 右对齐的标题标签 */
	public static Label createRightLabel(Composite parent, String text){
		return createRightLabel(parent, text, SWT.NONE);
	}
	
	public static Label createRightLabel(Composite parent, String text, int style){
		Label label = createLabel(parent, SWT.RIGHT | style, text);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		return label;
	}
	
	/** 标题标签 */
	public static Label addCaption(Composite parent, String text){
		return createRightLabel(parent, text);
	}
	
	/** 必填项标识 */
	public static Label createReqLabel(Composite parent){
		Label label = createLabel(parent, SWT.NONE, "*");
		label.setForeground(swtResources.getColor(R.color_red));
		return label;
	}
	
	/** 水平分割线 */
	public static Label createHSeparator(Composite parent, int span){
		Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		label.setLayoutData(data);
		return label;
	}
	
	/** 文字链接 */
	public static Label createLabelLink(Composite parent, String text){
		Label label = createLabel(parent, SWT.NONE, text);
		label.setForeground(swtResources.getColor(R.color_blue));
		label.setCursor(swtResources.getCursor(KS.HAND));
		return label;
	}
	
	/** 图片链接 */
	public static Label createLabelLink(Composite parent, String image, String toolTip){
		Label label = createLabel(parent, SWT.NONE);
		if(KSUtil.isNotEmpty(image)){
			label.setImage(swtResources.getImage(image));
		}
		if(KSUtil.isNotEmpty(toolTip)){
			label.setToolTipText(toolTip);
		}
		label.setCursor(swtResources.getCursor(KS.HAND));
		return label;
	}
	
	//-----------------------------------------------CLabel-----------------------------------------------
	
	public static CLabel createCLabel(Composite parent){
		return createCLabel(parent, SWT.NONE);
	}
	
	public static CLabel createCLabel(Composite parent, int style){
		CLabel label = new CLabel(parent, style);
		label.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return label;
	}
	
	public static CLabel createCLabel(Composite parent, int style, String text){
		CLabel label = createCLabel(parent, style);
		label.setText(text);
		return label;
	}
	
	public static CLabel createCLabel(Composite parent, String text, String image){
		return createCLabel(parent, SWT.NONE, text, image, null);
	}
	
	public static CLabel createCLabel(Composite parent, String text, String image, String foreground){
		return createCLabel(parent, SWT.NONE, text, image, foreground);
	}
	
	public static CLabel createCLabel(Composite parent, String text, GridData layoutData){
		CLabel label = createCLabel(parent, SWT.NONE, text);
		label.setLayoutData(layoutData);
		return label;
	}
	
	/**
	 * 生成图文标签
	 * @param image 图片Key，为空时不设置
	 * @param foreground 前景色Key，为空时不设置
	 */
	public static CLabel createCLabel(Composite parent, int style, String text, String image, String foreground){
		CLabel label = createCLabel(parent, style, text);
		if(KSUtil.isNotEmpty(image)){
			label.setImage(swtResources.getImage(image));
		}
		if(KSUtil.isNotEmpty(foreground)){
			label.setForeground(swtResources.getColor(foreground));
		}
		return label;
	}
	
	public static CLabel createImageLabel(Composite parent, String text, String image){
		return createCLabel(parent, text, image);
	}
	
	/** 粗体标题 */
	public static CLabel createTitleLabel(Composite parent, String text){
		CLabel label = createCLabel(parent, SWT.NONE, text);
		label.setFont(swtResources.getBoldFont(FontResources.f10));
		return label;
	}
	
	public static CLabel createCLabelLink(Composite parent, String text){
		return createCLabelLink(parent, SWT.NONE, text, null);
	}
	
	/** 图文链接 */
	public static CLabel createCLabelLink(Composite parent, int style, String text, String image){
		CLabel label = createCLabel(parent, style, text, image, null);
		label.setForeground(swtResources.getColor(R.color_blue));
		label.setCursor(swtResources.getCursor(KS.HAND));
		return label;
	}
	
	//-----------------------------------------------Button-----------------------------------------------
	
	public static Button createButton(Composite parent, int style){
		Button button = new Button(parent, style);
		button.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return button;
	}
	
	/**
	 * @param foreground 前景色Key，为空时不设置
	 */
	public static Button createButton(Composite parent, int style, String text, String foreground){
		Button button = createButton(parent, style);
		if(text != null){
			button.setText(text);
		}
		if(KSUtil.isNotEmpty(foreground)){
			button.setForeground(swtResources.getColor(foreground));
		}
		return button;
	}
	
	/**
	 * 生成自绘的复选/单选按钮
	 * @param name 控件名称(KS.NAME)，收集表单数据时作为键
	 */
	public static KSButton crateKSButton(Composite parent, int style, String name, String text){
		KSButton button = new KSButton(parent, style);
		button.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		if(KSUtil.isNotEmpty(name)){
			button.setData(KS.NAME, name);
		}
		if(text != null){
			button.setText(text);
		}
		return button;
	}
	
	/**
	 * 可获得焦点的图片按钮，点击、回车或空格时执行listener
	 */
	public static CLabel createFocusButton(Composite parent, String text, Listener listener){
		final CLabel button = new CLabel(parent, SWT.CENTER);
		button.setText(text);
		button.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		button.setCursor(swtResources.getCursor(KS.HAND));
		button.addListener(SWT.Selection, listener);
		
		Image image = swtResources.getImage(R.widget_buttonCls);
		button.setBackground(image);
		GridData data = new GridData();
		if(image != null){
			data.widthHint = image.getBounds().width;
			data.heightHint = image.getBounds().height;
		}
		button.setLayoutData(data);
		
		button.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				button.setBackground(swtResources.getImage(R.widget_buttonEnter));
			}
			public void mouseExit(MouseEvent e) {
				button.setBackground(swtResources.getImage(button.isFocusControl() ? R.widget_buttonEnter : R.widget_buttonCls));
			}
		});
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if(e.button == 1){
					button.setBackground(swtResources.getImage(R.widget_buttonDown));
				}
			}
			public void mouseUp(MouseEvent e) {
				if(e.button != 1){
					return;
				}
				button.setBackground(swtResources.getImage(R.widget_buttonEnter));
				//在按钮内松开才算点击
				if(button.getClientArea().contains(e.x, e.y)){
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		button.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.SPACE){
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		button.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				button.setBackground(swtResources.getImage(R.widget_buttonEnter));
			}
			public void focusLost(FocusEvent e) {
				button.setBackground(swtResources.getImage(R.widget_buttonCls));
			}
		});
		return button;
	}
	
	//-----------------------------------------------Text-----------------------------------------------
	
	public static Text createText(Composite parent, int style){
		Text text = new Text(parent, style);
		text.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return text;
	}
	
	/**
	 * @param name 控件名称(KS.NAME)，收集表单数据时作为键
	 */
	public static Text createText(Composite parent, int style, String name){
		return createText(parent, style, null, name);
	}
	
	/**
	 * @param textLimit 最大输入长度，为空时不限制
	 * @param name 控件名称(KS.NAME)，收集表单数据时作为键
	 */
	public static Text createText(Composite parent, int style, Integer textLimit, String name){
		Text text = createText(parent, style);
		if(textLimit != null){
			text.setTextLimit(textLimit);
		}
		if(KSUtil.isNotEmpty(name)){
			text.setData(KS.NAME, name);
		}
		return text;
	}
	
	/**
	 * @param validate 收集表单数据时的验证
	 * @param isSelectAll 是否支持Ctrl+A全选
	 */
	public static Text createText(Composite parent, int style, Integer textLimit, String name, KSValidateText validate, boolean isSelectAll){
		Text text = createText(parent, style, textLimit, name);
		if(validate != null){
			text.setData(KS.VALIDATE, validate);
		}
		if(isSelectAll){
			text.addKeyListener(KSUtil.getSelectAllKeyListener());
		}
		return text;
	}
	
	/**
	 * 编辑序号：序号输入框和保存链接，链接的KS.NAME为2，KS.VALUE为行，"numbear"为输入框
	 */
	public static void createEdit(KsTableItem item, Integer value, int index, int len, MouseListener listener){
		KsTableItemCell cell = new KsTableItemCell(item, SWT.NONE, "");
		Text text = createText(cell, SWT.BORDER);
		text.setLayoutData(new GridData(40, -1));
		text.setText(KSUtil.getString(value));
		SWTUtil.setTextDigitsListener(text);
		text.setBackground(swtResources.getColor(R.color_white));
		
		CLabel link = createCLabelLink(cell, SWT.NONE, null, R.cad_cardSave);
		link.setData(KS.NAME, 2);
		link.setData(KS.VALUE, item);
		link.setData("numbear", text);
		link.addMouseListener(listener);
	}
	
	//-----------------------------------------------StyledText-----------------------------------------------
	
	public static StyledText createStyledText(Composite parent){
		return createStyledText(parent, SWT.NONE, null, 0, 0, 1, null);
	}
	
	public static StyledText createStyledText(Composite parent, int style){
		StyledText text = new StyledText(parent, style);
		text.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		text.setLayoutData(new GridData());
		return text;
	}
	
	public static StyledText createStyledText(Composite parent, String text){
		return createStyledText(parent, text, 0, 1);
	}
	
	public static StyledText createStyledText(Composite parent, String text, int span){
		return createStyledText(parent, text, 0, span);
	}
	
	public static StyledText createStyledText(Composite parent, int indent, int span){
		return createStyledText(parent, SWT.NONE, null, indent, 0, span, null);
	}
	
	public static StyledText createStyledText(Composite parent, String text, int indent, int span){
		return createStyledText(parent, SWT.NONE, text, indent, 0, span, null);
	}
	
	/**
	 * 生成只读、自动换行的说明文字
	 * @param indent 水平缩进
	 * @param verticalIndent 垂直缩进
	 * @param span 占用列数
	 * @param foreground 前景色Key，为空时不设置
	 */
	public static StyledText createStyledText(Composite parent, int style, String text, int indent, int verticalIndent, int span, String foreground){
		StyledText styledText = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | style);
		styledText.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		if(text != null){
			styledText.setText(text);
		}
		if(KSUtil.isNotEmpty(foreground)){
			styledText.setForeground(swtResources.getColor(foreground));
		}
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalIndent = indent;
		data.verticalIndent = verticalIndent;
		data.horizontalSpan = span;
		styledText.setLayoutData(data);
		return styledText;
	}
	
	//-----------------------------------------------Combo、Tree-----------------------------------------------
	
	public static Combo createCombo(Composite parent){
		return createCombo(parent, SWT.READ_ONLY);
	}
	
	public static Combo createCombo(Composite parent, int style){
		Combo combo = new Combo(parent, style);
		combo.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		combo.setLayoutData(new GridData());
		return combo;
	}
	
	public static Tree createTree(Composite parent, int style){
		Tree tree = new Tree(parent, style);
		tree.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		return tree;
	}
	
	//-----------------------------------------------日期时间-----------------------------------------------
	
	/** 日期时间选择，value格式yyyy-MM-dd HH:mm:ss，为空时不选择 */
	public static CDateTime createTime(Composite parent, String value){
		return createTime(parent, KSUtil.stringDateAndTimeToDate(value));
	}
	
	public static CDateTime createTime(Composite parent, Date date){
		return createDateTime(parent, Messages.ok_datetime, date);
	}
	
	/** 时间选择，value格式HH:mm:ss */
	public static CDateTime createTimes(Composite parent, String value){
		return createDateTime(parent, "HH:mm:ss", KSUtil.stringDateAndTime(value));
	}
	
	/** 日期选择 */
	public static CDateTime createData(Composite parent, Date date){
		return createDateTime(parent, Messages.ok_date, date);
	}
	
	private static CDateTime createDateTime(Composite parent, String pattern, Date date){
		CDateTime dateTime = new CDateTime(parent, SWT.BORDER | SWT.DROP_DOWN);
		dateTime.setPattern(pattern);
		dateTime.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		dateTime.setLayoutData(new GridData());
		if(date != null){
			dateTime.setSelection(date);
		}
		return dateTime;
	}
	
	//-----------------------------------------------其他-----------------------------------------------
	
	/** 单列网格布局 */
	public static void setGridLayout(Composite parent, int spacing){
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = spacing;
		parent.setLayout(layout);
	}
	
	/** 按控件名称(KS.NAME)查找子控件，找不到返回null */
	public static Control getControlByName(Composite parent, String name){
		for(Control control : parent.getChildren()){
			if(name.equals(control.getData(KS.NAME))){
				return control;
			}
			if(control instanceof Composite){
				Control child = getControlByName((Composite)control, name);
				if(child != null){
					return child;
				}
			}
		}
		return null;
	}

}
