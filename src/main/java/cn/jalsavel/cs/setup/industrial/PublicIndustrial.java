/*
 * Abstract base for industrial settings panels. buildLayout gets the PublicIndustrialCtrl
 * singleton, builds a three-column container and calls the subclass hooks createTopBar and then
 * createLeftPanel. Helper builders make a title bar with an optional preview button and a paging
 * bar. The paging bar's select-all, select-none and delete links, page changes and preview clicks
 * route to overridable hooks whose defaults do nothing. previewLabel is shared state:
 * createTitleBarWithPreview assigns it before addPreviewListeners reads it.
 */
package cn.jalsavel.cs.setup.industrial;

import cn.jalsavel.cs.controller.setup.PublicIndustrialCtrl;
import cn.jalsavel.cs.setup.SetData;
import cn.jalsavel.cs.ui.CreatePagingPanel;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * 公共行业设置
 */
public abstract class PublicIndustrial extends PublicShell implements SetData{

	/**
	 * 行业设置服务
	 */
	protected PublicIndustrialCtrl industrialCtrl;
	
	//是否加载成功标识
	protected boolean inited = false;
	
	/**
	 * 主容器
	 */
	private Composite container;
	
	/**
	 * 分页控件
	 */
	protected CreatePagingPanel pagingPanel;
	
	/**
	 * 是否显示分页条
	 */
	protected boolean showPaging = true;
	
	//预览按钮
	private CLabel previewLabel;
	
	/**
	 * 构造函数
	 * @param parent 父容器
	 */
	protected PublicIndustrial(Composite parent){
		super(parent);
	}

	@Override
	public void buildLayout(Composite parent) {
		//创建服务
		industrialCtrl = PublicIndustrialCtrl.getInstance();
		
		// getContainer returns null, and getParentShell fails, until buildLayout has run.
		container = new Composite(parent, SWT.NONE);
		// Children fill the three columns in creation order: whatever createTopBar adds, then the
		// separator label, then the left panel.
		container.setLayout(frameUtil.createGridLayout(3));
		
		//--top---------------------------------------
		createTopBar(container);
		
		//--分隔条------------------------------
		GridData gridData1 = new GridData(GridData.FILL_VERTICAL);
		// A width of one pixel turns this label into a thin vertical divider.
		gridData1.widthHint = 1;
		Label splitCanvas1 = projectGuiUtil.createLabel(container);
		splitCanvas1.setLayoutData(gridData1);
		
		//--左部------------------------------
		Composite leftPanel = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.widthHint = 285;
		leftPanel.setLayoutData(gridData);
		
		leftPanel.setLayout(frameUtil.createGridLayout(1));
		
		//--左边栏内容--------------------------------------
		createLeftPanel(leftPanel);
	}
	
	public Composite getContainer(){
		return container;
	}
	
	/**
	 * 生成左边栏部分
	 * @param parent
	 */
	public abstract void createLeftPanel(Composite parent);
	
	/**
	 * 生成上工具栏
	 * @param parent
	 */
	public abstract void createTopBar(Composite parent);
	
	/**
	 * 创建标题栏(含名称, 预览按钮)
	 * @param parent 父容器
	 * @param title 标题
	 * @param showPreview 是否显示预览按钮
	 * @return 返回的数组, 0:Composite 1:CLabel(名称)
	 */
	protected Control[] createTitleBar(Composite parent, String title, boolean showPreview){
		// Delegates with null preview text.
		return createTitleBarWithPreview(parent, title, null, showPreview);
	}
	
	/**
	 * 创建标题栏(含名称, 预览按钮)
	 * @param parent 父容器
	 * @param title 标题
	 * @param previewText 预览按钮名称
	 * @param showPreview 是否显示预览按钮
	 * @return 返回的数组, 0:Composite 1:CLabel(名称)
	 */
	protected Control[] createTitleBarWithPreview(Composite parent, String title, String previewText, boolean showPreview){
		
		Composite titleBar = new Composite(parent, SWT.NONE);
		GridData gridData7 = new GridData(GridData.FILL_HORIZONTAL);
		Image bgimg = swtResources.getImage(R.code_title2);
		// The bar height is taken from the background image so the image fits the bar exactly in
		// height.
		gridData7.heightHint = bgimg.getBounds().height;
		titleBar.setLayoutData(gridData7);

		titleBar.setBackgroundImage(bgimg);
		// INHERIT_FORCE makes the labels inside draw over the bar's image instead of painting
		// their own background.
		titleBar.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout blayout = new GridLayout(4, false);
		blayout.marginLeft = 15;
		titleBar.setLayout(blayout);

		//提示信息
		CLabel adminLabel = projectGuiUtil.createCLabel(titleBar, Messages.base_prompt + "："
				+ title, R.base_promptGif);
		adminLabel.setLayoutData(new GridData(SWT.FILL, GridData.VERTICAL_ALIGN_BEGINNING, false, true));
		
		//填充Label
		Label fillLabel = projectGuiUtil.createLabel(titleBar);
		// The filler grabs the spare width, which pushes the preview button to the right end of
		// the bar.
		fillLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		//预览按钮
		if(showPreview){
			Image previewImg = swtResources.getImage(R.invite_preview);
			GridData gridData6 = new GridData();
			// The button is sized to its image so the hover and pressed images fill it the same
			// way.
			gridData6.widthHint = previewImg.getBounds().width;
			gridData6.heightHint = previewImg.getBounds().height;
			
			// Assigned to the field before addPreviewListeners, which attaches listeners to
			// whatever previewLabel holds at that moment.
			previewLabel = projectGuiUtil.createCLabel(titleBar, SWT.CENTER, previewText);
			previewLabel.setLayoutData(gridData6);
			previewLabel.setBackgroundImage(previewImg);
			previewLabel.setForeground(swtResources.getColor(R.color_white));
			
			addPreviewListeners();
		}
		
		// The preview label is not returned; it is reachable only through the field.
		return new Control[]{titleBar,adminLabel};
	}
	
	/**
	 * 为预览按钮添加监听
	 */
	private void addPreviewListeners() {
		//--预览按钮---------------------
		MouseClickListener previewListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e){
				onPreviewClick();
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The pressed image is set on mouse down; mouseEnter and mouseExit below switch
				// between the hover and normal images.
				if(e.getSource() == previewLabel){
					previewLabel.setBackgroundImage(swtResources
							.getImage(R.invite_previewDown));
				}
			}
		};
		previewLabel.addMouseListener(previewListener);
		
		MouseTrackAdapter previewMoveListener = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				if (e.getSource() == previewLabel) {
					previewLabel.setBackgroundImage(swtResources
							.getImage(R.invite_previewEnter));
				}
			}

			@Override
			public void mouseExit(MouseEvent e) {
				if (e.getSource() == previewLabel) {
					previewLabel.setBackgroundImage(swtResources
							.getImage(R.invite_preview));
				}
			}
		};
		previewLabel.addMouseTrackListener(previewMoveListener);
	}

	/**
	 * 创建分页条(含全选, 全不选, 删除)
	 * @param parent 主容器
	 */
	protected void createPagingBar(Composite parent) {
		//--分页部分------------------------------------
		pagingPanel = new CreatePagingPanel(parent, showPaging){
			@Override
			public void onPageChanged(int pageNo, int pageSize) {
				// Forwards every page change to the outer onPageChange hook, which subclasses
				// override.
				PublicIndustrial.this.onPageChange(pageNo, pageSize);
			}
		};

		Composite pagingBar = pagingPanel.getPanel();
		GridLayout gridLayout1 = new GridLayout(3, false);
		gridLayout1.marginLeft = 10;
		gridLayout1.horizontalSpacing = 10;
		gridLayout1.marginRight = 15;
		pagingBar.setLayout(gridLayout1);
		
		final Label selectAllLabel = projectGuiUtil.createLabelLink(pagingBar, Messages.base_allsel);
		final Label selectNoneLabel = projectGuiUtil.createLabelLink(pagingBar, Messages.base_selectnone);
		final Label deleteLabel = projectGuiUtil.createLabelLink(pagingBar, Messages.base_del);
		
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseClick(MouseEvent e) {
				// One listener serves all three links and picks the action by comparing the
				// event's widget with each label.
				Widget widget = e.widget;
				if(widget == selectAllLabel){
					PublicIndustrial.this.setAllChecked(true);
				}else if(widget == selectNoneLabel){
					PublicIndustrial.this.setAllChecked(false);
				}else if(widget == deleteLabel){
					PublicIndustrial.this.onDelete();
				}
			}
		};
		selectAllLabel.addMouseListener(mouseClickListener);
		selectNoneLabel.addMouseListener(mouseClickListener);
		if(deleteLabel != null) deleteLabel.addMouseListener(mouseClickListener);
	}
	
	/**
	 * 页面发生变化
	 * @param index 页码
	 * @param length 每页显示的记录数
	 */
	public void onPageChange(int index, int length){}
	
	
	/**
	 * 全选, 全不选
	 * @param checked 是否选中
	 */
	public void setAllChecked(boolean checked){}
	
	/**
	 * 删除
	 */
	public void onDelete(){}
	
	/**
	 * 预览
	 */
	protected void onPreviewClick(){}
	
	/**
	 * 得到父级窗体
	 */
	public Shell getParentShell(){
		return container.getShell();
	}
	
	//行业设置窗体
	private IndustrialShell industrialShell;
	
	public void setIndustrialShell(IndustrialShell industrialShell){
		this.industrialShell = industrialShell;
	}
	
	public IndustrialShell getIndustrialShell(){
		return this.industrialShell;
	}
	
	/**
	 * 重载父类
	 */
	@Override
	public String getValidationError() {
		// Always returns null, so this base never reports a validation error.
		return null;
	}
	
	/**
	 * 创建字符区域
	 * @param parent 父级
	 * @param displayName 显示名称
	 * @param content 内容
	 */
	protected void createPlaceField(Composite parent, String displayName, String content) {
		//地名
		CLabel placeLabel = projectGuiUtil.createCLabel(parent, 0, displayName);
		placeLabel.setImage(swtResources.getImage(R.industrial_place));
		placeLabel.setFont(swtResources.getBoldFont(FontResources.f10));
		placeLabel.setForeground(swtResources.getColor(R.color_blue0));
		
		projectGuiUtil.createStyledText(parent, content, 0x17, 1);

	}
}
