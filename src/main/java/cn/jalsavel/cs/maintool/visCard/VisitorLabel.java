/*
 * Shows a dialog with a checkbox tree of labels, capped at ten ticks, and reports the ids of the
 * ticked labels. initData builds the tree from the classification list passed in or, when that is
 * null, from the client types in the memory service; ids in checkedIds start ticked. A search bar
 * above the tree is painted from a multi-frame image, and typing selects the first item whose name
 * or pinyin initials contain the text. Releasing the mouse on the bar rebuilds the tree and keeps
 * the current ticks. getCheckedIds walks the tree into the shared selectedIds list, which
 * saveOrUpate fills before closing.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.jboss.netty.util.internal.ConcurrentHashMap;

/**
 * 客户标签选择框
 * @ClassName: VisitorLabel 
 * @Description: 客户标签选择框
 */
public class VisitorLabel extends KSFrameDialog {

	/**
	 * 处理器
	 */
	private BaseCtrl ctrl;
	
	/**
	 * 已经设置过的id
	 */
	private List<Long> checkedIds;

	/**
	 * 树
	 */
	private Tree tree;

	/**
	 * 搜索框右边距
	 */
	private Rectangle rightMargin = new Rectangle(0, 0, 40, 0);

	/**
	 * 搜索框左边边距
	 */
	private Rectangle leftMargin = new Rectangle(0, 0, 15, 0);

	/**
	 * 按下的状态
	 */
	private int pressState = 0;

	/**
	 * 过滤文本
	 */
	private String filterText = "";

	private Integer pendingTypeId;
	
	/**
	 * 选中的标签值列表
	 */
	private List<Long> selectedIds = new ArrayList<Long>();
	
	/**
	 * 分类数据（由外部传入，非空时优先使用）
	 */
	private List<OcDialogClassificationCfgForm> classifications;
	
	/**
	 * 构造函数
	 * @param parentShell
	 * @param ctrl 处理器
	 * @param checkedIds 已经选择的ids
	 * @param classifications 分类数据列表
	 */
	public VisitorLabel(Shell parentShell, BaseCtrl ctrl, List<Long> checkedIds, List<OcDialogClassificationCfgForm> classifications){
		// The arguments are only stored here; checkedIds is read later, when initData builds the
		// tree, and a non-null classifications list, even an empty one, is used instead of the
		// client types.
		super(parentShell);
		this.ctrl = ctrl;
		this.checkedIds = checkedIds;
		this.classifications = classifications;
	}
	
	/**
	 * The search bar, tree and button bar are created in this order, and the tree must exist
	 * before addSelectionLimitListener and initData run because both work on it.
	 */
	@Override
	public void createInnerContent(Composite innerComp) {
		setCompactTitle("\u9009\u62e9\u6807\u7b7e");
		// 定义一个panel，设置其布局
		Composite panel = new Composite(innerComp, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl = frameUtil.createGridLayout(1);
		gl.verticalSpacing = 5;
		panel.setLayout(gl);
		panel.setBackground(swtResources.getColor(R.color_grayf8));
		panel.setBackgroundMode(SWT.INHERIT_FORCE);
		// 加上搜索框
		this.createSearchBar(panel);
		// 加一个树，初始化信息
		this.tree = new Tree(panel, SWT.CHECK | SWT.FULL_SELECTION);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.setFont(SWTResourceManager.getInstance().getFont(FontResources.f9, SWT.NONE));
		addDefaultButtonBar(innerComp);
		//添加选择限制监听器
		addSelectionLimitListener();
		initData();
	}

	/**
	 * 上面的搜索框
	 * @param parent
	 */
	private void createSearchBar(Composite parent) {
		// 主面板
		Composite searchBar = new Composite(parent, SWT.DOUBLE_BUFFERED);
		// Two columns hold the icon label and the text box; the side margins equal the end-cap
		// widths that drawTiledImage cuts from the background image, so both widgets sit inside
		// the painted frame.
		GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginLeft = leftMargin.width;
		gl.marginRight = rightMargin.width;
		searchBar.setLayout(gl);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.heightHint = 30;
		searchBar.setLayoutData(layoutData);
		// 搜索的图标
		Label label = new Label(searchBar, SWT.NONE);
		label.setFont(swtResources.getFont(FontResources.f9, SWT.NONE));
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		label.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, true));
		// 文本框
		final Text searchText = new Text(searchBar, SWT.SINGLE);
		searchText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		searchText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, true));
		searchText.setFont(swtResources.getFont(FontResources.f10, SWT.NONE));
		final String queryKey = R.dirsir_query;
		
		searchBar.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				Rectangle bounds = searchBar.getClientArea();
				Rectangle target = new Rectangle(0, 0, bounds.width, bounds.height);
				// The background is drawn over the whole client area, and rightMargin then gets x
				// and height so that mouseDown can use it as a hit area; for a bar 300 wide,
				// rightMargin becomes x 260, width 40.
				Rectangle fill = drawTiledImage(gc, queryKey, pressState, target);
				// 调整边距
				if (rightMargin != null) {
					int fill1 = bounds.width - rightMargin.width;
					fill.width = fill1;
					rightMargin.x = fill1;
					rightMargin.height = fill.height;
				}
				if (leftMargin != null) {
					fill.width -= leftMargin.width;
					fill.x = leftMargin.width;
				}
			}
			
			// The image holds pa frames side by side, and position picks frame position *
			// imageWidth; each frame is drawn as a left cap, a middle slice repeated across the
			// inner width, and a right cap. For a 300-wide image with pa 3, imageWidth is 100.
			private Rectangle drawTiledImage(GC gc, String key, int position, Rectangle target) {
				// 找到图片
				Image image = ResourceUiInterface.swtResources.getImage(key);
				// 分解出多状态的图片
				int pa = 2;
				// queryKey is always R.dirsir_query here, so the image is always split into three
				// frames.
				if (R.dirsir_query.equals(queryKey)) {
					pa = 3;
				}
				int imageWidth = image.getBounds().width / pa;
				int imageHeight = image.getBounds().height;
				// 绘制矩形
				Rectangle fill = new Rectangle(target.x, target.height - imageHeight, imageWidth, imageHeight);
				// 左边距
				int leftMargin_w = 0;
				// 右边距
				int rightMargin_w = 0;
				if (leftMargin != null) {
					leftMargin_w = leftMargin.width;
				}
				if (rightMargin != null) {
					rightMargin_w = rightMargin.width;
				}
				// 填充区域的X坐标
				int fillX = fill.x;
				// 中间的宽度
				int innerWidth = target.width - leftMargin_w - rightMargin_w;
				// 所有鼠标状态的图片，所以所有都要乘以鼠标状态
				int sourceX = imageWidth * position;
				// 存在图片的时候，就填充
				if (image != null) {
					// 源X
					int _sourceX;
					// 填充X
					int _fillX;
					int _fillY;
					// 填充左边距
					{
						// 源X
						_sourceX = sourceX;
						// 填充X
						_fillX = fillX;
						_fillY = fill.y;
						gc.drawImage(image, _sourceX, 0, leftMargin_w, imageHeight, _fillX, _fillY, leftMargin_w, imageHeight);
					}
					// 填充中间
					{
						// 开始的填充X
						_fillX += leftMargin_w;
						// The middle slice is the frame minus both caps; with imageWidth 100, caps
						// 15 and 40 it is 45, and a target 300 wide gives innerWidth 245, so 5
						// full slices cover 225 pixels.
						int width = (imageWidth - leftMargin_w - rightMargin_w);
						// 如果中间的宽度比图片宽度大，则需要平铺
						if (innerWidth > width) {
							// 重复的次数
							int repeat = innerWidth / width;
							if (repeat > 0) {
								for (int i = 0; i < repeat; i++) {
									gc.drawImage(image, sourceX + leftMargin_w, 0, width, imageHeight, _fillX, _fillY, width, imageHeight);
									_fillX += width;
								}
							}
							// 填充步进后，剩下余数，则也需要填充一张
							int rw = (innerWidth % width);
							// In the same example, 245 % 45 leaves 20 pixels, which are drawn as a
							// partial slice so the middle ends exactly at the right cap.
							if (rw > 0) {
								gc.drawImage(image, sourceX + leftMargin_w, 0, rw, imageHeight, _fillX, _fillY, rw, imageHeight);
								_fillX += rw;
							}
						} else {// 中间宽度不足一个图片宽度，则直接填充中间的
							// When the inner width fits inside one slice, only that many pixels of
							// the slice are copied, with no tiling.
							gc.drawImage(image, sourceX + leftMargin_w, 0, innerWidth, imageHeight, _fillX, _fillY, innerWidth, imageHeight);
							_fillX += innerWidth;
						}
					}
					// 填充右边距
					{
						// 源X
						_sourceX = sourceX + imageWidth - rightMargin_w;
						// 填充X
						_fillY = fill.y;
						// The right cap comes from the right end of the current frame and is drawn
						// at the x where the middle ended.
						gc.drawImage(image, _sourceX, 0, rightMargin_w, imageHeight, _fillX, _fillY, rightMargin_w, imageHeight);
					}
				}
				return fill;
			}
		});
		
		MouseAdapter adapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Point toPoint = new Point(e.x, e.y);
				if (R.dirsir_query.equals(queryKey)) {
					pressState = 2;
				} else {
					pressState = 1;
				}
				Widget widget = e.widget;
				if ((rightMargin != null && rightMargin.contains(toPoint)) || widget.equals(label)) {
					searchText.setFocus();
				}
				searchBar.redraw();
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// The same adapter listens on the bar, the icon and the text box, so a click in
				// the text box also rebuilds the tree.
				pressState = 0;
				searchBar.redraw();
				// The tree is rebuilt from scratch. Items are checked only from checkedIds, so
				// the current ticks are copied into it first and survive the rebuild.
				checkedIds = new ArrayList<Long>(getCheckedIds());
				// Storing the trimmed text here means the next modify event searches only if the
				// text then differs from it.
				filterText = searchText.getText().trim();
				// 重新加载
				initData();
			}
		};
		searchBar.addMouseListener(adapter);// 主面板鼠标按下，抬起监听
		label.addMouseListener(adapter);// 图标鼠标按下，抬起监听
		searchText.addMouseListener(adapter);// 文本框鼠标按下，抬起监听
		// 文本框的修改监听
		searchText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e0) {
				Text text = (Text) e0.widget;
				String newValue = text.getText().trim();
				// A change that only adds or removes surrounding spaces does not trigger a search.
				if (!newValue.equals(filterText)) {
					filterText = newValue;
					// 查找匹配项
					TreeItem[] items = tree.getItems();
					List<TreeItem> list = findMatchingItems(newValue, items);
					// 有匹配，选中第一个
					if (list.size() > 0) {
						TreeItem foundItem = list.get(0);
						tree.setSelection(foundItem);
						text.setFocus();
					}
				}
			}
		});
	}
	
	/**
	 * 添加选择限制监听器
	 * @Title: addSelectionLimitListener 
	 * @Description: 添加选择限制监听器
	 */
	private void addSelectionLimitListener(){
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e1) {
				// The count is taken after the click has changed the box; with ten already ticked,
				// ticking an eleventh gives 11, so a hint is shown and the clicked item is
				// unticked again.
				final int selectCount = getCheckedIds().size();
				if(selectCount>10){
					addHintTip(tree.getParent(), "\u6807\u7b7e\u90fd\u652f\u6301\u6700\u591a\u9009\u62e910\u4e2a,\u8bf7\u91cd\u65b0\u9009\u62e9\uff01");
					e1.doit = false;
					final TreeItem item = (TreeItem)e1.item;
					item.setChecked(false);
				}
			}
		});
	}
	
	@Override
	public void initData() {
		// The old items are removed first, because both builders only add items.
		tree.removeAll();
		if (classifications != null) {
			// 从OcDialogClassificationCfgForm构建树
			this.buildClassificationTree(classifications);
		} else {
			// 从CrmClientTypeForm构建树
			this.loadClientTypes();
		}
	}

	/**
	 * 加载客户类型树
	 */
	private void loadClientTypes() {
		// Types with delStatus 1 are dropped; a null delStatus is kept.
		List<CrmClientTypeForm> allTypes = ctrl.memoryService.getClientTypes().stream()
				.filter(tmp -> Objects.isNull(tmp.getDelStatus()) || tmp.getDelStatus() != 1)
				.collect(Collectors.toList());
		List<CrmClientTypeForm> list = new ArrayList<CrmClientTypeForm>();
		Map<Integer, TreeItem> itemMap = new ConcurrentHashMap<Integer, TreeItem>();
		boolean isCreateVistorMsg = ctrl.memoryService.hasIncrementService(IncrementServices.AF_OC_MEMBER.name());
		for (CrmClientTypeForm crmClientTypeForm : allTypes) {
			TreeItem item = null;
			Integer pid = crmClientTypeForm.getParentId();
			// The type with id 100 appears only when the AF_OC_MEMBER increment service is
			// enabled.
			if (!isCreateVistorMsg && NumberUtils.isEqualsInt(crmClientTypeForm.getTypeid(), 100)) {
				continue;
			}
			// A child is placed only if its parent was placed earlier in the list; otherwise it is
			// collected in list and stays out of the tree, and so do its own children, since it
			// never enters itemMap.
			if (pid == null || NumberUtils.isEqualsInt(pid, -1)) {
				item = new TreeItem(tree, SWT.NONE);
			} else {
				TreeItem pitem = itemMap.get(pid);
				if (pitem == null) {
					list.add(crmClientTypeForm);
				} else {
					// Depth counts the item itself, so a root is 1; a parent at depth 6 or more
					// gets no children, which caps the tree at six levels.
					if (getItemDepth(pitem) > 5) {
						continue;
					}
					item = new TreeItem(pitem, SWT.NONE);
				}
			}
			if (item != null) {
				fillClientTypeItem(item, crmClientTypeForm, itemMap);
			}
		}
	}

	/**
	 * 从OcDialogClassificationCfgForm构建树
	 * @param classifications 分类数据列表
	 */
	private void buildClassificationTree(List<OcDialogClassificationCfgForm> classifications) {
		// The same rules apply as in loadClientTypes: a pid of null or -1 makes a root, parents
		// must precede children, and depth is capped at six; there is no deleted-status filter and
		// no id exclusion.
		List<OcDialogClassificationCfgForm> orphanList = new ArrayList<OcDialogClassificationCfgForm>();
		Map<Long, TreeItem> itemMap = new ConcurrentHashMap<Long, TreeItem>();
		for (OcDialogClassificationCfgForm cls : classifications) {
			Long pid = cls.getPid();
			TreeItem item = null;
			if (pid == null || NumberUtils.isEqualsLong(pid, -1L)) {
				item = new TreeItem(tree, SWT.NONE);
			} else {
				TreeItem pitem = itemMap.get(pid);
				if (pitem == null) {
					orphanList.add(cls);
				} else {
					if (getItemDepth(pitem) > 5) {
						continue;
					}
					item = new TreeItem(pitem, SWT.NONE);
				}
			}
			if (item != null) {
				fillClassificationItem(item, cls, itemMap);
			}
		}
	}

	/**
	 * 填充分类节点数据
	 * @param item 树节点
	 * @param cls 分类表单
	 * @param itemMap 节点缓存
	 * @return 是否已选中
	 */
	private boolean fillClassificationItem(TreeItem item, OcDialogClassificationCfgForm cls, Map<Long, TreeItem> itemMap) {
		Long id = cls.getId();
		item.setText(cls.getClassificationName());
		// The id stored under KS.VALUE is what collectCheckedIds reads back when ticks are
		// collected.
		item.setData(KS.VALUE, id);
		String clientTypeIcon = KSUtil.getClientTypeIcon(KSUtil.getInteger(cls.getSignPic()));
		if (KSUtil.isNotEmpty(clientTypeIcon)) {
			Image image = swtResources.getImage(clientTypeIcon);
			item.setImage(image);
		}
		if (checkedIds != null && checkedIds.contains(id)) {
			item.setChecked(true);
			// The horizontal scrollbar is reset to 0 each time an item is ticked during the build.
			ScrollBar hb = tree.getHorizontalBar();
			if (hb != null) {
				hb.setSelection(0);
			}
			// Every filled item is registered in itemMap so that later entries can find it as a
			// parent; a duplicate id replaces the earlier item.
			itemMap.put(id, item);
			return true;
		} else {
			itemMap.put(id, item);
			return false;
		}
	}

	private boolean fillClientTypeItem(TreeItem item, CrmClientTypeForm crmClientTypeForm, Map<Integer, TreeItem> itemMap) {
		Integer typeid = crmClientTypeForm.getTypeid();
		item.setText(crmClientTypeForm.getTypename());
		item.setData(KS.VALUE, typeid);
		String clientTypeIcon = KSUtil.getClientTypeIcon(crmClientTypeForm.getSignPic());
		Image image = null;
		if(KSUtil.isNotEmpty(clientTypeIcon)){
			image = swtResources.getImage(clientTypeIcon);
		}
		// setImage receives null when no icon name is found.
		item.setImage(image);
		//修改选择样式
		if(checkedIds != null && checkedIds.contains(NumberUtils.object2long(typeid))){
			item.setChecked(true);
			ScrollBar hb = tree.getHorizontalBar();
			if(hb != null){
				hb.setSelection(0);
			}
			itemMap.put(typeid, item);
			return true;
		}else {
			itemMap.put(typeid, item);
			return false;
		}
	}
	
	/**
	 * Counts the item and each ancestor: a root gives 1, a root's child gives 2, and null gives 0.
	 */
	private int getItemDepth(TreeItem item){
		if(item == null){
			return 0;
		}
		int i = 0;
		while(item != null){
			i++;
			item = item.getParentItem();
		}
		return i;
	}

	/**
	 * 递归查找匹配的名称
	 * @param newValue
	 * @param items
	 * @return
	 */
	private List<TreeItem> findMatchingItems(String newValue, TreeItem[] items) {
		// The match is a case-insensitive substring test on the name or on its pinyin initials;
		// for example "bq" matches a name whose initials are "BQ". A matching item's children are
		// not searched further, and empty text returns an empty list.
		List<TreeItem> list = new ArrayList<TreeItem>();
		if (items != null && !KSUtil.isEmpty(newValue)) {
			for (TreeItem treeItem : items) {
				String name = treeItem.getText();
				if (name.toUpperCase().contains(newValue.toUpperCase())
						|| toPinyinInitials(name).toUpperCase().contains(newValue.toUpperCase())) {
					// Items under a collapsed parent cannot be shown or selected, so the match and
					// every ancestor are expanded.
					treeItem.setExpanded(true);// 设置到一个展开，否则找不到
					expandAncestors(treeItem.getParentItem());
					list.add(treeItem);
				} else {
					// 本项不匹配且有子项，则继续查找
					TreeItem[] childItems = treeItem.getItems();
					if (childItems != null && childItems.length > 0) {
						list.addAll(findMatchingItems(newValue, childItems));
					}
				}
			}
		}
		return list;
	}

	/**
	 * 展开到祖父级
	 * 
	 * @param parentItem
	 */
	private void expandAncestors(TreeItem parentItem) {
		if (parentItem == null)
			return;
		parentItem.setExpanded(true);
		// 递归展开祖父级别
		expandAncestors(parentItem.getParentItem());
	}

	/**
	 * 取每个字的拼音首字母
	 * @param input
	 * @return
	 */
	public static String toPinyinInitials(String input) {
		// Each Chinese character contributes the first letter of its first listed reading, and
		// other characters are kept as they are.
		String ret = "";
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// PinyinHelper returns null for characters that are not Chinese, which sends them to
			// the else branch.
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null) {
				ret += pinyin[0].charAt(0);
			} else {
				ret += c;
			}
		}
		return ret;
	}
	
	@Override
	public boolean saveOrUpate() {
		// selectedIds is refreshed from the tree before closing, so getSelectedIds returns the
		// final ticks without reading the tree again.
		getCheckedIds();
		close();
		return true;
	}
	
	@Override
	public void onDisposed() {
		super.onDisposed();
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText("\u9009\u62e9\u6807\u7b7e");
		// The dialog has a fixed size of 370 by 260 pixels.
		shell.setSize(370, 260);
	}

	/**
	 * 
	 *@Description: 获取选中id列表
	 *@return
	 */
	public List<Long> getCheckedIds(){
		// The same selectedIds list is cleared and refilled on every call, so a list returned
		// earlier changes with it; mouseUp copies it for that reason.
		final TreeItem[] items = tree.getItems();
		selectedIds.clear();
		this.collectCheckedIds(selectedIds,items);
		return selectedIds;
	}
	
	/**
	 * 
	 *@Description: 收集选中标签的id值
	 *@param list
	 *@param items
	 */
	private void collectCheckedIds(List<Long> list, TreeItem[] items) {
		// Every level is visited in depth-first order, so ticked children of unticked parents are
		// collected too, and the stored value is converted back to a long.
		for (TreeItem treeItem : items) {
			if(treeItem.getChecked()){
				list.add(NumberUtils.object2long(treeItem.getData(KS.VALUE)));
			}
			final TreeItem[] childItems = treeItem.getItems();
			if(childItems != null && childItems.length>0){
				this.collectCheckedIds(list, childItems);
			}
		}
	}


	/**
	 * This returns the list filled by the most recent getCheckedIds call, for example the one in
	 * saveOrUpate.
	 */
	public List<Long> getSelectedIds() {
		return selectedIds;
	}
	
	
}
