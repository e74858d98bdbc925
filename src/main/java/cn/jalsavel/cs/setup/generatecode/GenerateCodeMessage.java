/*
 * Edits the mini-message settings of the code item selected in the code shell. It works on a copy
 * of that item's config bean. fillContent builds the rules form and a custom-drawn skin grid, then
 * initIconCanvas asks the controller for the skin list. The skin callback stores the list and
 * calls initData, which clones the config, picks a preview and fills the form through reset. The
 * canvas paint routine rebuilds a rectangle-to-skin map that the mouse listeners use for hover and
 * click hit tests. saveOrUpate reads the form back into the copy and submits every property whose
 * name contains "mini" if any of them changed, copying them onto the original only after the
 * server answers.
 */
package cn.jalsavel.cs.setup.generatecode;

import cn.jalsavel.constant.GcConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.setup.AntiClientSet2015;
import cn.jalsavel.cs.setup.ImageViewer;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.setup.chatwindow.ChatWindowMiniLeave2015;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.generatecode2.Gc2BasicCfgForm;
import cn.jalsavel.web.form.generatecode2.Gc2MiniAdvancedIconForm;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Popup whose form values live in editCfg until saved, while originalCfg stays as the item's own
 * bean until a successful submit writes to it.
 */
public class GenerateCodeMessage extends GenerateCodePopup implements SetData {

	/**
	 * Viewer built by fillContent in the right column; showPreview loads the chosen skin's preview
	 * image into it.
	 */
	private ImageViewer previewImage;
	
	/**
	 * Stays null until the loadMiniSkins callback assigns it, so the paint routine and initData
	 * both check for null.
	 */
	private List<Gc2MiniAdvancedIconForm> iconForms;
	
	/**
	 * Key is the rectangle where a skin was last drawn. It is cleared and refilled on every paint,
	 * so hit tests always match the latest layout.
	 */
	private ConcurrentHashMap<Rectangle, Gc2MiniAdvancedIconForm> iconRegions;
	
	/**
	 * Holds no child controls; every visible element is drawn by the paint listener registered in
	 * initIconCanvas.
	 */
	private Composite iconCanvas;
	
	/**
	 * Parent of every named form control; reset fills these controls and saveOrUpate collects
	 * them.
	 */
	private Composite rulesPanel;
	
	/**
	 * Id of the skin under the mouse, or null when the pointer is over no skin; only affects
	 * border colour.
	 */
	private Integer hoverIconId;
	
	/**
	 * Set in initIconCanvas and passed to each skin image download.
	 */
	private Integer baseCompId; //读取Image的发起的界面
	
	/**
	 * Written only in the save callback, and only when editCfg is a separate clone.
	 */
	private Gc2BasicCfgForm originalCfg; //原对象(不要改)
	
	/**
	 * Normally a BeanUtils clone of originalCfg. If cloning throws, it is the same object, and
	 * that identity tells saveOrUpate there is nothing to compare.
	 */
	private Gc2BasicCfgForm editCfg;
	
	/**
	 * Updated by initData, by clicks on the canvas and by the paint routine itself.
	 */
	private Integer selectedIconId; //当前选择中的皮肤

	public GenerateCodeMessage(Shell parent) {
		super(parent);
	}
	
	/**
	 * (初始化数据) {@inheritDoc}
	 */
	@Override
	public void initData() {
		// Cleared first, so an early return below leaves reset with nothing to fill.
		editCfg = null;
		Composite contentForm = getCodeShell().getSelectedCodeItem();
		if(contentForm == null) {
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}
		// The config bean is kept on the selected item under the "value" data key.
		originalCfg = (Gc2BasicCfgForm)contentForm.getData("value");
		if(originalCfg == null) {
			KSPromptDialog.showErrorDefaultTitle(getFrameShell(), Messages.err_gc_noinitdata, true);
			return;
		}
		
		try {
			editCfg = (Gc2BasicCfgForm)BeanUtils.cloneBean(originalCfg);
		}catch(Exception e) {
			// Fallback: edits now go straight into the original bean, and saveOrUpate treats
			// everything as changed.
			editCfg = originalCfg;
		}
		
		if(editCfg.getMiniDisType() == null) {
			// Missing display type defaults to 0, which matches the radio button selected by
			// default in createRulesPanel.
			editCfg.setMiniDisType(0);
		}
		
		selectedIconId = editCfg.getMiniAdvIconId();
		
		// With a saved skin id, the skin with the same id is previewed; with none, the first skin
		// is. An id absent from the list gives no preview.
		Gc2MiniAdvancedIconForm selIconForm = null;
		if(iconForms != null) {
			if(selectedIconId != null) {
				for(Gc2MiniAdvancedIconForm iconForm : iconForms) {
					Integer iconId = iconForm.getIconId();
					if(NumberUtils.isEqualsInt(selectedIconId, iconId)){
						selIconForm = iconForm;
						break;
					}
				}
			}else {
				selIconForm = iconForms.get(0);
			}
		}
		
		if(selIconForm != null) {
			showPreview(selIconForm.getPreImgSrc(), previewImage);
		}
		
		// Pushes editCfg into the form controls.
		reset();
	}

	/**
	 * (填充内容) {@inheritDoc}
	 */
	@Override
	public void fillContent(Composite contentFrom) {
		setCompactTitle(Messages.code_minileaveword);
		
		// A fresh map each time the content is built, so regions from an earlier build are not
		// reused.
		iconRegions = new ConcurrentHashMap<Rectangle, Gc2MiniAdvancedIconForm>();
		
		//标题栏
		Composite titlePanel = createTitleBar(contentFrom);
		
		//角色权限(进入设置)
		if(LocalSourceCtrl.getInstance().getMemoryService().hasPrivilege(Privileges.RE_MCCHATWINSET.name())){
			KSArrowBtn cfgReturnBtn = new KSArrowBtn(titlePanel, SWT.NONE);
			cfgReturnBtn.setLabel("  " + Messages.code_dirleaveset);
			cfgReturnBtn.setHitArea(null);
			cfgReturnBtn.setForeground(swtResources.getColor(R.color_black));
			cfgReturnBtn.initImageWithFrames(R.code_minibtn, 3, new Listener() {
				public void handleEvent(Event event) {
					AntiClientSet2015.openPanel(getShell(), ChatWindowMiniLeave2015.class);
				}
			});
			((GridData)cfgReturnBtn.getLayoutData()).verticalIndent = 3;
		}
		
		//内容
		Composite contentPanel = new Composite(contentFrom, SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: the rules panel, a one-pixel spacer label and the preview panel.
		contentPanel.setLayout(frameUtil.createGridLayout(3));
		contentPanel.setBackground(swtResources.getColor(R.color_white));
		
		//触发或启用来访留言条件和位置设置面板
		createRulesPanel(contentPanel);
		
		//间隔
		GridData gridData2 = new GridData(GridData.FILL_VERTICAL);
		gridData2.widthHint = 1;
		projectGuiUtil.createLabel(contentPanel).setLayoutData(gridData2);
		
		//效果渲染
		GridData gridData3 = new GridData(GridData.FILL_VERTICAL);
		gridData3.widthHint = 310;
		gridData3.verticalIndent = 8;
		Object[] array = createScrollPanelWithLayout(contentPanel, Messages.code_directrendering, gridData3);
		// The first element of the returned array is the image viewer used for skin previews.
		previewImage = (ImageViewer)array[0];
		
		// Must run after createRulesPanel, because it registers listeners on iconCanvas, which
		// that method creates.
		initIconCanvas();
	}
	
	/**
	 * 迷你留言规则
	 * 
	 * @param parent
	 */
	private void createRulesPanel(Composite parent) {
		
		//右边内容
		rulesPanel = new Composite(parent, SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL_VERTICAL);
		gridData2.widthHint = 540;
		rulesPanel.setLayoutData(gridData2);
		rulesPanel.setBackground(swtResources.getColor(R.color_blueef));
		rulesPanel.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 25;
		gridLayout.verticalSpacing = 7;
		gridLayout.marginTop = 10;
		rulesPanel.setLayout(gridLayout);
		
		createSectionHeader(rulesPanel, Messages.code_leaverules);
		
		//来访留言
		Composite rowPanel = new Composite(rulesPanel, SWT.NONE);
		GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
		gridData4.horizontalSpan = 2;
		rowPanel.setLayoutData(gridData4);
		
		GridLayout gridLayout2 = frameUtil.createGridLayout(4);
		gridLayout2.horizontalSpacing = 5;
		gridLayout2.marginLeft = 25;
		rowPanel.setLayout(gridLayout2);
		
		projectGuiUtil.createRightLabel(rowPanel, Messages.code_leavecondition);
		Button radBtn9 = projectGuiUtil.createButton(rowPanel, SWT.RADIO, Messages.code_leaveoffile, "");
		// Each radio is tagged with the bean property it edits and the value it stands for, as
		// text. The form helpers in reset and saveOrUpate use these tags to tie it to
		// miniDisCondi.
		radBtn9.setData(KS.NAME, "miniDisCondi");
		radBtn9.setData(KS.VALUE, "0");
		Button radBtn10 = projectGuiUtil.createButton(rowPanel, SWT.RADIO, Messages.code_leavealways, "");
		radBtn10.setData(KS.VALUE, "1");
		radBtn10.setData(KS.NAME, "miniDisCondi");
		
		Composite rowPanel2 = new Composite(rulesPanel, SWT.NONE);
		GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
		gridData6.horizontalSpan = 2;
		rowPanel2.setLayoutData(gridData6);
		
		GridLayout gridLayout4 = frameUtil.createGridLayout(4);
		gridLayout4.horizontalSpacing = 5;
		gridLayout4.marginLeft = 25;
		rowPanel2.setLayout(gridLayout4);
		
		projectGuiUtil.createRightLabel(rowPanel2, Messages.code_leavestyle);
		Button radBtn = projectGuiUtil.createButton(rowPanel2, SWT.RADIO, Messages.code_leavepanel, "");
		radBtn.setData(KS.NAME, "miniDisType");
		radBtn.setData(KS.VALUE, "0");
		// Preselected so a new config shows the panel style; initData likewise defaults
		// miniDisType to 0.
		radBtn.setSelection(true);
		Button radBtn2 = projectGuiUtil.createButton(rowPanel2, SWT.RADIO, Messages.code_leavemin, "");
		radBtn2.setData(KS.NAME, "miniDisType");
		radBtn2.setData(KS.VALUE, "1");
		
		//迷你留言位置
		createSectionHeader(rulesPanel, Messages.code_leaveplace);
		// createDistanceRow returns the combo at index 0 and the text field at index 1. The combo
		// edits miniHAlign and the text edits miniHSize. The numbered data entries map each item
		// index to its stored value.
		Control[] compare = this.createDistanceRow(rulesPanel, Messages.code_leveldirection);
		templateCombo = (Combo)compare[0];
		templateCombo.setData("name", "miniHAlign");
		templateCombo.add(Messages.code_align_left);
		templateCombo.add(Messages.code_align_center);
		templateCombo.add(Messages.code_align_right);
		templateCombo.setData("0", 0);
		templateCombo.setData("1", 1);
		templateCombo.setData("2", 2);
		bindComboToText(templateCombo, (Text)compare[1]);
		compare[1].setData("name", "miniHSize");
		
		// Same layout for the vertical axis: the combo edits miniVAlign and the text edits
		// miniVSize.
		compare = this.createDistanceRow(rulesPanel, Messages.code_verticaldirection);
		typeCombo = (Combo)compare[0];
		typeCombo.setData("name", "miniVAlign");
		typeCombo.add(Messages.code_align_top);
		typeCombo.add(Messages.code_align_center);
		typeCombo.add(Messages.code_align_bottom);
		typeCombo.setData("0", 0);
		typeCombo.setData("1", 1);
		typeCombo.setData("2", 2);
		bindComboToText(typeCombo, (Text)compare[1]);
		compare[1].setData("name", "miniVSize");
		
		//皮肤
		createSectionHeader(rulesPanel, Messages.code_leavesikn);
		// Double buffered because the canvas is redrawn on every mouse move, and buffering keeps
		// those repaints from flickering.
		iconCanvas = new Composite(rulesPanel, SWT.DOUBLE_BUFFERED);
		GridData gridData10 = new GridData(GridData.FILL_BOTH);
		gridData10.horizontalSpan = 2;
		gridData10.horizontalIndent = 20;
		iconCanvas.setLayoutData(gridData10);
	}
	
	/**
	 * (初始化Shell布局) {@inheritDoc}
	 */
	@Override
	public void initShellLayout(Shell shell) {
		// Fixed dialog size; the 540 and 310 width hints of the two columns plus the spacer are
		// laid out inside it.
		shell.setSize(848, 592);
		shell.setText(Messages.code_minileaveword);
		languageSelectable = false;
	}
	
	public void initIconCanvas() {
		// Read once, so all skin downloads use the same customer company id.
		baseCompId = getCodeCtrl().getCurrentCustomer().getBaseCompId();
		//绘图
		iconCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Grid layout: four skins per row, a 120-pixel step across, and rows 63+22+10+3 =
				// 98 pixels apart. For example, after four drawn slots iconNo is 4, so offsetX
				// resets to 0 and offsetY becomes 98. The fifth name is then drawn at (5, 98).
				int numPerRow = 4;
				GC gc = event.gc;
				if(iconRegions != null) {
					iconRegions.clear();
				}
				int offsetX = 0; //图像的x坐标
				int offsetY = 0; //图像的y坐标
				int iconWith = 100;
				int iconHeight = 63;
				int rowExt = iconHeight + 22 + 10 + 3;
				// Original foreground, restored after each skin because the border colour changes
				// per icon.
				Color gcColor = gc.getForeground();
				int iconNo = 0;
				if(iconForms != null) {
					for(Gc2MiniAdvancedIconForm iconForm : iconForms) {
						Integer iconId = iconForm.getIconId();
						String iconSrc = iconForm.getIconSrc();
						String iconName = iconForm.getIconName();
						// Skins without an icon source are skipped without taking a grid slot.
						if(iconSrc == null || "".equals(iconSrc)) {
							continue;
						}
						try {
							Image iconImg = frameUtil.getDownloadedImage(iconSrc, baseCompId, iconWith, iconHeight, -1l, new KsCommCommand() {
								public void doException(Throwable exception) {}
								public void doCallback(Object result) {}
							});
							// When the image is null or disposed, nothing is drawn for that skin,
							// but it still advances to the next slot.
							if(iconImg != null && !iconImg.isDisposed()) {
								
								Rectangle imgRect = iconImg.getBounds();
								
								Point point = gc.textExtent(iconName);
								gc.drawString(iconName, offsetX + 5, offsetY, true);
								// The image sits under its name, moved down by the text height
								// plus 2 pixels.
								offsetY += (point.y + 2);
								
								gc.drawImage(iconImg, offsetX, offsetY);
								Rectangle imgRect2 = new Rectangle(offsetX, offsetY, imgRect.width, imgRect.height);
								iconRegions.put(imgRect2, iconForm);
								// Only unselected skins reach this branch: a hovered one gets a
								// yellow border, others a gray one. The width and height minus one
								// keep the one-pixel line inside the image bounds.
								if(selectedIconId != null && !NumberUtils.isEqualsInt(iconId, selectedIconId)) {
									if(NumberUtils.isEqualsInt(iconId, hoverIconId)) {
										gc.setForeground(swtResources.getColor(R.color_yellowfd));
										gc.drawRectangle(imgRect2.x, imgRect2.y, imgRect2.width - 1, imgRect2.height - 1);
									}else {
										gc.setForeground(swtResources.getColor(R.color_graycf));
										gc.drawRectangle(imgRect2.x, imgRect2.y, imgRect2.width - 1, imgRect2.height - 1);
									}
								}else {
									// Selected skin: a two-pixel yellow border plus the selection
									// mark, which sticks 5 pixels out past the bottom-right
									// corner. With no selection yet, the first drawn skin comes
									// here and becomes selectedIconId, so later skins compare
									// against it.
									gc.setForeground(swtResources.getColor(R.color_yellowfd));
									gc.drawRectangle(imgRect2.x, imgRect2.y, imgRect2.width - 1, imgRect2.height - 1);
									gc.drawRectangle(imgRect2.x + 1, imgRect2.y + 1, imgRect2.width - 3, imgRect2.height - 3);
									//画选中
									Image selImg = swtResources.getImage(R.code_minisl);
									Rectangle selImgRect = selImg.getBounds();
									int xLocation = imgRect2.x + imgRect2.width - selImgRect.width + 5;
									int yLocation = imgRect2.y + imgRect2.height - selImgRect.height + 5;
									gc.drawImage(swtResources.getImage(R.code_minisl), xLocation, yLocation);
									selectedIconId = iconId;
								}
							}
							gc.setForeground(gcColor);
							offsetX += (iconWith + 20);
							iconNo++;
							if(iconNo % numPerRow == 0){
								offsetY = (iconNo / numPerRow) * rowExt;
								offsetX = 0;
							}else{
								offsetY = (iconNo / numPerRow) * rowExt;
							}
						}catch(Exception e) {
						}
					}
				}
			}
		});
		//鼠标进入
		iconCanvas.addMouseTrackListener(new MouseTrackListener() {
		
			public void mouseHover(MouseEvent event) {
			}

			// Leaving the canvas drops the hover state and repaints, so no skin keeps the hover
			// border.
			public void mouseExit(MouseEvent event) {
				iconCanvas.setCursor(null);
				hoverIconId = null;
				iconCanvas.redraw();
			}
		
			public void mouseEnter(MouseEvent event) {
				Point mousePoint = new Point(event.x, event.y);
				if(iconRegions == null){
					return;
				}
				boolean isfindForm = false;
				Collection<Rectangle> regions = iconRegions.keySet();
				// The first stored rectangle containing the point wins. When none does, the cursor
				// and hover id are cleared below.
				for(Rectangle rectangle : regions){
					if(rectangle != null && rectangle.contains(mousePoint)){
						iconCanvas.setCursor(swtResources.getCursor(KS.HAND));
						Gc2MiniAdvancedIconForm iconForm = iconRegions.get(rectangle);
						hoverIconId = iconForm.getIconId();
						isfindForm = true;
						break;
					}
				}
				if(!isfindForm){
					iconCanvas.setCursor(null);
					hoverIconId = null;
				}
				iconCanvas.redraw();
			}
		});
		//鼠标移动事件
		iconCanvas.addMouseMoveListener(new MouseMoveListener() {
			// Same hit test as mouseEnter, run on every move; each call repaints so the hover
			// border follows the pointer.
			public void mouseMove(MouseEvent event) {
				Point mousePoint = new Point(event.x, event.y);
				if(iconRegions == null){
					return;
				}
				boolean isfindForm = false;
				Collection<Rectangle> regions = iconRegions.keySet();
				for(Rectangle rectangle : regions){
					if(rectangle != null && rectangle.contains(mousePoint)){
						iconCanvas.setCursor(swtResources.getCursor(KS.HAND));
						Gc2MiniAdvancedIconForm iconForm = iconRegions.get(rectangle);
						hoverIconId = iconForm.getIconId();
						isfindForm = true;
						break;
					}
				}
				if(!isfindForm){
					iconCanvas.setCursor(null);
					hoverIconId = null;
				}
				iconCanvas.redraw();
			}
		});
		//鼠标监听
		iconCanvas.addMouseListener(new MouseAdapter(){
			// A release over a skin selects it and shows its preview. A release outside every
			// rectangle keeps the current selection.
			public void mouseUp(MouseEvent event) {
				Point mousePoint = new Point(event.x, event.y);
				if(iconRegions == null){
					return;
				}
				Collection<Rectangle> regions = iconRegions.keySet();
				for(Rectangle rectangle : regions){
					if(rectangle != null && rectangle.contains(mousePoint)){
						Gc2MiniAdvancedIconForm iconForm = iconRegions.get(rectangle);
						selectedIconId = iconForm.getIconId();
						showPreview(iconForm.getPreImgSrc(), previewImage);
						iconCanvas.redraw();
						break;
					}
				}
			}
		});
		
		//获取引导码基本信息
		Composite contentForm =  getCodeShell().getSelectedCodeItem();
		if(contentForm != null){
			Gc2BasicCfgForm gc2BasicCfgForm = (Gc2BasicCfgForm)contentForm.getData("value");
			if(gc2BasicCfgForm != null){
				updateNavigation(new String[] { gc2BasicCfgForm.getCodeName(), Messages.code_guiset, Messages.code_minileaveword });
			}
		}
		
		try {
			getCodeCtrl().loadMiniSkins(this, new KsCommCommandImpl(this) {
				@Override
				public void onResult(Object result) {
					// Skins arrive asynchronously, so initData runs only from this callback. That
					// guarantees it can match the saved skin id against the list.
					iconForms = (List)result;
					iconCanvas.redraw();
					
					initData();
				}
			});
		}catch(Throwable t) {
			PrintInfoUtil.print("\u8ff7\u4f60\u7559\u8a00\u76ae\u80a4\u51fa\u9519", t);
		}
		
	}

	/**
	 * (重置) {@inheritDoc}
	 */
	@Override
	public void reset() {
		if(editCfg != null) {
			Map<String, Object> data = KSUtil.setBean2Map(editCfg);
			frameUtil.fillControls(rulesPanel, data);
		
			// Fires a synthetic Selection event on both combos, so their listeners react to the
			// filled values as if the user had chosen them.
			SWTUtil.doSwtEvent(templateCombo, SWT.Selection);
			SWTUtil.doSwtEvent(typeCombo, SWT.Selection);
		}
	}

	/**
	 * (提交保存) {@inheritDoc}
	 */
	@Override
	public boolean saveOrUpate() {
		
		Map<String, Object> data = new HashMap<String, Object>();
		frameUtil.collectFormData(rulesPanel, data);
		
		// Form values overwrite editCfg, and the current skin id is added after that, since the
		// skin is not a form control.
		SWTUtil.map2Bean(data, editCfg);
		editCfg.setMiniAdvIconId(selectedIconId); //皮肤
		
		//判断是否有变化
		// Without a clone there is nothing to compare against, so every mini property is submitted.
		boolean isEdit = (originalCfg == editCfg);
		final Object[] params = new Object[]{};
		final List<PropertyDescriptor> propertyDescriptorList = new ArrayList<PropertyDescriptor>();
		PropertyDescriptor[] propertyDescriptors = BeanUtilsBean.getInstance().getPropertyUtils().getPropertyDescriptors(Gc2BasicCfgForm.class);
		Map<String, Object> submitProperties = new HashMap<String, Object>(); //提交修改的属性
		// Every bean property whose lower-case name contains "mini" is submitted, changed or not.
		// Comparison stops being done once one difference is found. Example: if only miniHAlign
		// went from 0 to 2, isEdit turns true and all mini properties are still sent. A getter
		// that throws leaves null as that property's value.
		for(PropertyDescriptor descriptor : propertyDescriptors) {
			String propertyName = descriptor.getName();
			if(propertyName.toLowerCase().contains("mini") || propertyName.equals("mini")) {
				propertyDescriptorList.add(descriptor);
				Method readMethod = descriptor.getReadMethod();
				Object newValue = null;
				try {
					newValue = readMethod.invoke(editCfg, params);
					if(!isEdit) {
						isEdit = !KSUtil.eq(readMethod.invoke(originalCfg, params), newValue);
					}
				}catch(Exception e) {
					PrintInfoUtil.print(e);
				}
				submitProperties.put(descriptor.getName(), newValue);
			}
		}
		
		if(isEdit) {
			// The code id and the miniSet action are added alongside the mini properties.
			submitProperties.put("codeId", editCfg.getCodeId());
			submitProperties.put("action", GcConstant.GcBaseAction.miniSet.toString());
			getCodeCtrl().updateInviteSet(submitProperties, new KsCommCommandImpl(GenerateCodeMessage.this) {
				@Override
				public void onResult(Object result) {
					// Only a real clone needs copying back. Each mini property is read from
					// editCfg and written onto originalCfg. A failing write is printed and the
					// loop goes on.
					if(originalCfg != editCfg) {
						for(PropertyDescriptor descriptor : propertyDescriptorList) {
							try {
								Method readMethod = descriptor.getReadMethod();
								Method writeMethod = descriptor.getWriteMethod();
								Object value = readMethod.invoke(editCfg, params);
								PrintInfoUtil.print(descriptor.getName() + ":" + value);
								writeMethod.invoke(originalCfg, value);
							}catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					}
					close();
				}
			});
		}else {
			// Nothing differs, so the dialog closes without a request.
			close();
		}
		
		// Returns true right away; with a submit pending, the dialog closes later in the callback.
		return true;
	}
	
	/**
	 * (预留) {@inheritDoc}
	 */
	@Override
	public String getValidationError() {
		// Always null, so no validation message is ever reported.
		return null;
	}
}
