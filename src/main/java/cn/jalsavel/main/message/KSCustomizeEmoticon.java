/*
 * Shows the custom emoticon images as a fixed grid of image labels, one page at a time, inside a
 * KSEmoticonBase panel. showPage loads one page of files from KSEmoticonCtrl into the labels,
 * disposing the images it replaces. It also updates the shared currentPage and totalPages, which
 * the navigation labels and updateNavState read. A left click on an image sends it through
 * KSMicroCtrl.sendFile and closes the parent panel. Each label's context menu adds an image,
 * syncs, deletes that image or hides the panel. setMessagePant must be called before any image is
 * sent.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.dialogList.KSEmoticonCtrl;
import cn.jalsavel.cs.micro.KSMessagePant;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

//自定义表情
public class KSCustomizeEmoticon extends KsEnableVisiblePanel implements ResourceUiInterface {

	/**
	 * Sets the number of labels and the size of deleteItems, and is passed to KSEmoticonCtrl as
	 * its page size.
	 */
	private int pageSize = 65;
	
	private KSEmoticonBase emoticonBase;
	
	private KSEmoticonCtrl emoticonCtrl;
	
	/**
	 * Keyed by slot index from 0 to pageSize - 1; the labels are created once and reused on every
	 * page.
	 */
	private Map<Integer, Label> labels = new HashMap<Integer, Label>();
	
	private CLabel previousPageLabel;
	
	private CLabel nextPageLabel;
	
	private CLabel pageIndicatorLabel;
	
	private CLabel addLabel;
	
	private CLabel synchroLabel;
	
	private MouseTrackListener trackListener;
	
	/**
	 * Each createItemMenu call overwrites this and the other single menu fields, so after
	 * construction they refer to the last slot's menu.
	 */
	private MenuItem addItem;

	private MenuItem refreshItem;
	
	/**
	 * Holds the delete entry of each slot, by slot index, so showPage and the mouse-down handler
	 * can switch one slot's delete on or off.
	 */
	private MenuItem[] deleteItems = new MenuItem[pageSize];
	
	private MenuItem deleteItem;
	
	private MenuItem closeItem;
	
	private Menu contextMenu;
	
	private final String nameKey = "cname";
	
	/**
	 * Page numbers start at 1; updateNavState stores whatever page it is given.
	 */
	private int currentPage = 1;
	
	private int totalPages;
	
	private MouseListener labelClickListener;
	
	private KSMessagePant messagePant;

	public KSCustomizeEmoticon(Composite parent, int style){
		super(parent, style);
		// The parent must be a KSEmoticonBase, or the cast throws ClassCastException.
		emoticonBase = (KSEmoticonBase)parent;
		this.emoticonCtrl = new KSEmoticonCtrl(pageSize);
		initUi();
	}

	public void initUi() {

		this.setLayout((new GridLayout(1, false)));
		this.setBackground(swtResources.getColor(R.color_white));
		this.setBackgroundMode(SWT.INHERIT_FORCE);
		
		Composite p_auChosedPant = new Composite(this, SWT.NONE);
		p_auChosedPant.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginLeft = 1;
		rowLayout.marginRight = 1;
		rowLayout.marginTop = 1;
		rowLayout.marginBottom = 1;
		rowLayout.spacing = 1;
		p_auChosedPant.setLayout(rowLayout);
		p_auChosedPant.setBackground(swtResources.getColor(R.color_blued7));
		p_auChosedPant.setBackgroundMode(SWT.INHERIT_FORCE);
		
		
		for (int i=0; i<pageSize; i++) {
			Label label = projectGuiUtil.createLabel(p_auChosedPant, SWT.NONE);
			label.addMouseTrackListener(getTrackListener());
			labels.put(i, label);
			// Each slot gets its own Menu with delete disabled until a filled slot is pressed.
			createItemMenu(i, label, false);
			label.setBackground(swtResources.getColor(R.color_white));
			RowData rowData = new RowData(32, 34);
			label.setLayoutData(rowData);
		}
		
		// Must run before showPage, which adds and removes this listener on the labels; SWT
		// rejects a null listener.
		initLabelListener();
		createNavBar(this);
		// With needReset false, the first display stays on page 1 even though totalPages starts at
		// 0.
		showPage(currentPage, false);
		bindNavListeners();
	}
	
	private void createNavBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Ten columns keep all five navigation labels on one row.
		GridLayout layout = frameUtil.createGridLayout(10, false);
		layout.marginLeft = 8;
		layout.marginTop = 8;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.addLabel = createNavLabel(composite, Messages.base_add);
		this.synchroLabel = createNavLabel(composite, Messages.base_synchro);
		this.pageIndicatorLabel = createCLabel(composite, "", SWT.CENTER);
		this.pageIndicatorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.previousPageLabel = createNavLabel(composite, Messages.base_previouspage);
		this.nextPageLabel = createNavLabel(composite, Messages.base_nextpage);
	}
	private MouseTrackListener getTrackListener(){
		if(trackListener == null){
			trackListener = new MouseTrackAdapter(){
				// Changes the cursor of the whole panel, not of the label under the mouse.
				public void mouseEnter(MouseEvent arg0) {
					setCursor(swtResources.getCursor(KS.HAND));
				}
				public void mouseExit(MouseEvent arg0) {
					setCursor(null);
				}
			};
		}
		return trackListener;
	}
	
	//右键
	private void createItemMenu(int id, final Control control, boolean enabled) {
		this.contextMenu = new Menu(control);
		addItem = new MenuItem(contextMenu, SWT.PUSH);
		addItem.setText(Messages.base_add);
		
		refreshItem = new MenuItem(contextMenu, SWT.PUSH);
		refreshItem.setText(Messages.base_refresh);
		
		this.deleteItem = new MenuItem(contextMenu, SWT.PUSH);
		deleteItem.setText(Messages.base_del);
		if(!enabled){
			deleteItem.setEnabled(false);
		}else{
			deleteItem.setEnabled(true);
		}
		if(id >= 0){
			deleteItems[id] = deleteItem;
		}
		
		new MenuItem(contextMenu, SWT.SEPARATOR);
		closeItem = new MenuItem(contextMenu, SWT.PUSH);
		closeItem.setText(Messages.base_close);

		control.setMenu(contextMenu);
		
		addItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The upload finishes in a callback that calls onUploadDone, which refreshes again
				// once the file is saved.
				chooseFile();
				refreshPage(currentPage);
			}
		});
		
		refreshItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The whole panel stays disabled until showPage runs again, since that is where
				// both are re-enabled.
				setEnabled(false);
				setControlsEnabled(false);
				emoticonCtrl.syncEmoticons(emoticonBase);
			}
		});
		
		deleteItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				try {
					// An empty slot has no name, so nothing is deleted.
					String cname = (String)((Label)control).getData(nameKey);
					if(KSUtil.isNotEmpty(cname)){
						emoticonCtrl.deleteImage(getShell(), cname);
						refreshPage(currentPage);
					}
				} catch (Exception e2) {
					PrintInfoUtil.print("删除自定义表情出错！", e2);
					SWTUtil.show3SecondErrorTip(KSCustomizeEmoticon.this, "删除表情出错！");
					refreshPage(currentPage);
				}
			}
		});
		
		closeItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				KSCustomizeEmoticon.this.setVisible(false);
			}
		});
	}
	
	private void chooseFile(){
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		// The first filter lets all three image types be chosen together.
		dialog.setFilterExtensions(new String[] { "*.jpg;*.png;*.gif", "*.jpg", "*.png", "*.gif" });
		String fileName = dialog.open();
		if(fileName != null){
			emoticonCtrl.saveCustomImage(getShell(), fileName, new KsCommCommand() {
				public void doCallback(Object value) {
					onUploadDone();
				}
				public void doException(Throwable throwable) {
				}
			});
		}
		// Shows the panel again after the file dialog closes, unless it is disposed.
		if(this != null && (!isDisposed())){
			setVisible(true);
		}
	}
	
	public void onUploadDone(){
		// Controls stay greyed out until refreshPage reaches showPage, which re-enables them.
		setControlsEnabled(false);
		refreshPage(currentPage);
	}
	
	private void bindNavListeners() {

		final Cursor cursor = swtResources.getCursor(KS.HAND);
		MouseTrackAdapter trackAdapter = new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				try {
					((Control) e.widget).setCursor(cursor);
				} catch (Exception e2) {
				}
			}
			public void mouseExit(MouseEvent e) {
				try {
					((Control) e.widget).setCursor(null);
				} catch (Exception e2) {
				}
			}
		};

		this.addLabel.addMouseTrackListener(trackAdapter);
		this.synchroLabel.addMouseTrackListener(trackAdapter);
		this.previousPageLabel.addMouseTrackListener(trackAdapter);
		this.nextPageLabel.addMouseTrackListener(trackAdapter);
		
		MouseClickListener clickListener = new MouseClickListener() {
			public void mouseClick(MouseEvent event) {
				if(event.getSource() == KSCustomizeEmoticon.this.addLabel){
					chooseFile();
					refreshPage(currentPage);
				}else if(event.getSource() == KSCustomizeEmoticon.this.synchroLabel){
					setControlsEnabled(false);
					emoticonCtrl.syncEmoticons(emoticonBase);
				}else if(event.getSource() == KSCustomizeEmoticon.this.previousPageLabel){
					// Going back from page 1 stays on page 1; updateNavState stores the page and
					// greys out the arrows at either end.
					if (currentPage > 1) {
						currentPage--;
					}
					updateNavState(currentPage);
					if(currentPage <= 1){
						currentPage = 1;
					}
					refreshPage(currentPage);
				}else if(event.getSource() == KSCustomizeEmoticon.this.nextPageLabel){
					// With totalPages 3, a click on page 3 stays on page 3.
					if (currentPage < totalPages) {
						currentPage++;
					}
					updateNavState(currentPage);
					if(currentPage >= totalPages){
						currentPage = totalPages;
					}
					refreshPage(currentPage);
				}
			}
		};
		this.addLabel.addMouseListener(clickListener);
		this.synchroLabel.addMouseListener(clickListener);
		this.previousPageLabel.addMouseListener(clickListener);
		this.nextPageLabel.addMouseListener(clickListener);
	}
	
	private void refreshPage(int page) {
		showPage(page, true);
	}

	/**
	 * Clamps the page to at least 1. If needReset is true and the page count has grown past the
	 * known totalPages, it jumps to the last page, so adding a file that opens page 3 of 3 shows
	 * that page. If the count is 0, the page becomes 0 and the indicator reads 0/0.
	 */
	private void showPage(int page, boolean needReset) {
		
		if(labels == null || labels.size() < 1){
			return;
		}
		if(page <= 1){
			page = 1;
		}
		List<File> files = emoticonCtrl.getPageFiles(page);
		int p_int_page = this.emoticonCtrl.getPageCount();
		if(p_int_page > this.totalPages && needReset){
			page = p_int_page;
			files = this.emoticonCtrl.getPageFiles(page);
		}
		this.totalPages = p_int_page;
		if(page > totalPages){
			page = totalPages;
		}
		
		// Every slot is reset first: the old image is disposed, the listener and the old disposer
		// are removed, and the slot is then filled or marked empty.
		for (int i=0; i < pageSize; i++) {
			try {
				Label label = labels.get(i);
				Image bufferInfo = label.getImage();
				if(bufferInfo != null && (!bufferInfo.isDisposed())){
					bufferInfo.dispose();
					bufferInfo = null;
				}
				label.setImage(null);
				label.setData(null);
				label.removeMouseListener(this.labelClickListener);
				DisposeListener oldDisposer = (DisposeListener)label.getData("imageDisposer");
				if(oldDisposer != null){
					label.removeDisposeListener(oldDisposer);
					label.setData("imageDisposer", null);
				}
				
				if(files != null && files.size() > i){
					File file = files.get(i);
					if(file.exists()){
						String cname = file.getName();
						PrintInfoUtil.print(" name: " + cname);
						// The label owns the new image: the next showPage disposes it through
						// getImage, and the disposer frees it if the label is disposed first.
						final Image newImage = new Image(Display.getDefault(), file.getAbsolutePath());
						label.setImage(newImage);
						label.setData(nameKey, cname);
						label.setData("id", Integer.valueOf(i));
						label.addMouseListener(this.labelClickListener);
						DisposeListener disposer = new DisposeListener() {
							public void widgetDisposed(DisposeEvent arg0) {
								if(newImage != null && (!newImage.isDisposed())){
									newImage.dispose();
								}
							}
						};
						label.addDisposeListener(disposer);
						label.setData("imageDisposer", disposer);
					}else{
						label.setData(nameKey, null);
						label.setData("id", null);
						// An empty slot has its delete disabled; a filled slot keeps its delete
						// state until a mouse-down enables it.
						deleteItems[i].setEnabled(false);
					}
				}else{
					label.setData(nameKey, null);
					label.setData("id", null);
					deleteItems[i].setEnabled(false);
				}
			} catch (Exception e) {
				PrintInfoUtil.print("显示自定义表情出错！", e);
			}
		}
		
		// Re-lays out the labels after their images have changed.
		layout();

		String label = page + "/" + totalPages;
		this.pageIndicatorLabel.setText(label);

		// Also stores the clamped page in currentPage.
		updateNavState(page);
		setEnabled(true);
		setControlsEnabled(true);
	}
	
	private CLabel createNavLabel(Composite parent,  String text) {
		return this.createCLabel(parent, text, SWT.NONE);
	}
	
	private CLabel createCLabel(Composite parent,  String text, int style) {
		CLabel navLabel = projectGuiUtil.createCLabel(parent, style, text);
		navLabel.setForeground(swtResources.getColor(R.color_blue00));
		return navLabel;
	}

	private void updateNavState(int page) {
		this.currentPage = page;
		if (page <= 1) {
			this.previousPageLabel.setForeground(swtResources.getColor(R.color_gray72));
			this.previousPageLabel.setEnabled(false);
		} else {
			this.previousPageLabel.setForeground(swtResources.getColor(R.color_blue00));
			this.previousPageLabel.setEnabled(true);
		}
		
		if (page >= totalPages) {
			this.nextPageLabel.setForeground(swtResources.getColor(R.color_gray72));
			this.nextPageLabel.setEnabled(false);
		} else {
			this.nextPageLabel.setForeground(swtResources.getColor(R.color_blue00));
			this.nextPageLabel.setEnabled(true);
		}
	}
	
	@Override
	public void initData() {
		
	}
	
	@Override
	public void refreshSkin() {
		
	}
	
	@Override
	public boolean saveOrUpate() {
		return false;
	}

	public void initLabelListener(){
		
		labelClickListener = new MouseClickListener() {
			// Reacts to any button, the right one included, so the slot's delete entry is enabled
			// before its context menu is used.
			public void mouseDown(MouseEvent event) {
				Label label = (Label)event.getSource();
				Object dataValue = label.getData("id");
				Integer id = NumberUtils.object2Integer(dataValue);
				if(id != null){
					deleteItems[id].setEnabled(true);
				}
			}
			public void mouseClick(MouseEvent event) {
				// Only the left button sends; empty slots carry no name and are ignored.
				if (event.button != 1){
					return;
				}
				Label label = (Label)event.getSource();
				String data = (String)label.getData(nameKey);
				if(data != null){
					sendEmoticon(data);
				}
			}
		};
	}
	
	private void sendEmoticon(String imgName){
		// Sending needs a visitor the agent may reply to, and setMessagePant must have been called first.
		if(KSMicroCtrl.getInstance().canReplyVisitor(messagePant.getVisitorInfo())){
			// Builds the full path by appending the file name to the source directory.
			String imagePath = emoticonCtrl.getSourcemapPath() + imgName;
			KSMicroCtrl.getInstance().sendFile(imagePath, "image");
			emoticonBase.close();
		}else{
			SWTUtil.show3SecondErrorTip(this, "消息不能发送！");
		}
	}

	public void setControlsEnabled(boolean enabled) {
		// Returns early when called before the navigation bar and menus exist.
		if(this.synchroLabel == null || this.refreshItem == null){
			return;
		}
		if (enabled) {
			this.synchroLabel.setForeground(swtResources.getColor(R.color_blue00));
			this.addLabel.setForeground(swtResources.getColor(R.color_blue00));
			// When enabling, updateNavState decides each arrow's state from currentPage instead of
			// enabling both.
			updateNavState(currentPage);
		} else {
			this.synchroLabel.setForeground(swtResources.getColor(R.color_gray72));
			this.addLabel.setForeground(swtResources.getColor(R.color_gray72));
			this.previousPageLabel.setForeground(swtResources.getColor(R.color_gray72));
			this.nextPageLabel.setForeground(swtResources.getColor(R.color_gray72));
			previousPageLabel.setEnabled(enabled);
			nextPageLabel.setEnabled(enabled);
		}
		this.addLabel.setEnabled(enabled);
		this.synchroLabel.setEnabled(enabled);
		this.refreshItem.setEnabled(enabled);
	}

	public void setMessagePant(KSMessagePant messagePant) {
		this.messagePant = messagePant;
	}
}
