/*
 * Abstract toolbar that places image-and-caption buttons in a five-column grid and passes every
 * click to the subclass through onItemClick. buildLayout must run first, because createButton,
 * setToolbarSize and refreshToolbarLayout all work on the toolbarComposite it creates. Each button
 * is a small composite whose three parts share one click listener and one hover listener, so the
 * pressed and hover backgrounds behave the same wherever the pointer lands.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.utils.NumberUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class KSCToolBar extends PublicShell{
	
	private Composite toolbarComposite;
	
	public KSCToolBar(Composite parent) {
		super(parent);
	}

	@Override
	public void buildLayout(Composite parent) {
		toolbarComposite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		toolbarComposite.setLayoutData(gd);
		// The parent may carry a left margin under the KS.NAME data key; it is applied only when
		// it converts to a positive integer, otherwise the layout keeps its default margin.
		Integer leftMargin = NumberUtils.object2Integer(parent.getData(KS.NAME));
		GridLayout mLayout = frameUtil.createGridLayout(5);
		if(leftMargin!=null && leftMargin > 0){
			mLayout.marginLeft = leftMargin;
		}
		toolbarComposite.setLayout(mLayout);
	}
	
	/**
	 * 添加按钮
	 * */
	public Composite addButton(final String text,final String imageCode){
		return createButton(text,imageCode, null,null, null);
	}
	
	/**
	 * 添加按钮
	 * */
	public Composite addButtonWithLayout(final String text,final String imageCode,GridData gridData){
		return createButton(text,imageCode, gridData, null,null);
	}
	
	/**
	 * componentKey first holds the caption text, but when parentComp is given it is overwritten
	 * with a new FillLayout composite created inside parentComp, so onItemClick sees one value or
	 * the other, never both.
	 */
	public Composite createButton(final String text, final String imageCode, GridData gridData, Composite parentComp, Class c){
		final Composite button = new Composite(toolbarComposite, SWT.NONE);
		if(c!=null){
			button.setData(classKey, c);
		}
		
		if(KSUtil.isNotEmpty(text)){
			button.setData(componentKey, text);
		}
		GridLayout buttonLayout = frameUtil.createGridLayout(1);
		buttonLayout.verticalSpacing = 3;
		button.setLayout(buttonLayout);
		// Default cell data fills horizontally and centers vertically, taking extra vertical space
		// only.
		if(gridData==null){
			gridData = new GridData(GridData.FILL, GridData.CENTER, false, true);
		}
		button.setLayoutData(gridData);
		
		Label imageLabel = projectGuiUtil.createLabel(button, SWT.NONE);
		if(KSUtil.isNotEmpty(imageCode)){
			imageLabel.setImage(swtResources.getImage(imageCode));
		}
		imageLabel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));

		CLabel textLabel = projectGuiUtil.createCLabel(button, SWT.CENTER, text);
		textLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));
		
		MouseClickListener mouseClickListener = new MouseClickListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Pressing shows the pressed background; the exit handler below clears it when the
				// pointer leaves.
				button.setBackgroundImage(swtResources.getImage(R.colleage_slBack));
			}
			@Override
			public void mouseClick(MouseEvent e) {
				// Clicks on the composite, its image or its caption all pass the button composite
				// itself, not the child that was hit.
				onItemClick(button);
			}
		};
		
		// The same listener is added to the children because SWT sends mouse events to the control
		// under the pointer and does not pass them up to the parent.
		button.addMouseListener(mouseClickListener);
		imageLabel.addMouseListener(mouseClickListener);
		textLabel.addMouseListener(mouseClickListener);
		
		MouseTrackAdapter mouseMoveTrackListener = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				button.setBackgroundImage(swtResources.getImage(R.colleage_enter));  
			}
			public void mouseExit(MouseEvent e) {
				// Clearing the image removes both the hover and any pressed background.
				button.setBackgroundImage(null);  
			}
		};
		button.addMouseTrackListener(mouseMoveTrackListener);
		imageLabel.addMouseTrackListener(mouseMoveTrackListener);
		textLabel.addMouseTrackListener(mouseMoveTrackListener);
		
		
		if(parentComp!=null){
			Composite itemComp = new Composite(parentComp, SWT.NONE);
			itemComp.setLayout(new FillLayout());
			button.setData(componentKey, itemComp);
		}
		return button;
		
	}
	
	/**
	 * 设置工具栏尺寸
	 */
	public void setToolbarSize(Integer width, Integer height){
		// Relies on buildLayout having set GridData on the toolbar; a null argument leaves that
		// dimension unchanged, and the new hints apply only after a relayout.
		GridData gridData = (GridData)toolbarComposite.getLayoutData();
		if(width!=null){
			gridData.widthHint = width;
		}
		if(height!=null){
			gridData.heightHint = height;
		}
	}
	
	public Composite getToolbarComposite() {
		return toolbarComposite;
	}

	/**
	 * 刷新工具按钮
	 * */
	public void refreshToolbarLayout() {
		// Needed after adding buttons or changing the size so the controls get new positions.
		toolbarComposite.layout();
	}

	public abstract void onItemClick(Composite item);

}
