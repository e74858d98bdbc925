/*
 * Shows a visitor's selected client types, or dialog classifications when those are configured, as
 * a wrapped row of tag labels. Either display method disposes the old tags, refills the shared
 * selectedTypeIds list, creates one label per id found in local memory and then re-lays out the
 * panel, its parent and an optional scroll container. In editable mode a select link and clicks on
 * the bare tag area open a VisitorLabel dialog seeded with the current selection; saving it
 * redraws the tags through displayClassifications when classificationCfgs is set and through
 * displayTypes otherwise. A delayed background job can push the first matched type to the open
 * dialog list.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.SaveCardBaseCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.onlinecs.OcDialogClassificationCfgForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/** 访客标签，访客所属对话分类、咨询类型显示面板 */
public class VisitorTagPanel extends Composite implements ResourceUiInterface {

	private Composite tagContainer; // 标签容器
	private Integer defaultTypeId; // 默认类型id
	
	// 操作控制
	private LocalMemoryService memoryService;
	
	private KSScrollComposite scrollParent; // 滚动条容器(有则设置)
	private boolean editable; // true-可编辑 false-只读

	/**
	 * Ids shown right now; this same list object is handed to the selection dialog and is cleared
	 * and refilled by each display call.
	 */
	private List<Long> selectedTypeIds = new ArrayList<Long>();
	private CLabel editLink;
	
	// 访客第一个咨询类型id
	private Integer firstTypeId = null;
	
	// 对话标签
	private List<OcDialogClassificationCfgForm> classificationCfgs;	

	public VisitorTagPanel(Composite parent, int style, Integer defaultTypeId, KSScrollComposite scrollParent) {
		this(parent, style, defaultTypeId, scrollParent, true);
	}

	public VisitorTagPanel(Composite parent, int style, Integer defaultTypeId, KSScrollComposite scrollParent, boolean editable) {
		// Double buffering is added to the caller's style bits.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.defaultTypeId = defaultTypeId;
		this.scrollParent = scrollParent;
		this.editable = editable;
		// init controls
		this.memoryService = LocalSourceCtrl.getInstance().getMemoryService();
		// init layout
		initLayout();
	}

	private void initLayout() {
		this.setLayout(frameUtil.createGridLayout(1));
		
		Composite content = new Composite(this, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginLeft = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 0;
		content.setLayout(rowLayout);
		content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The tag area gets a border only when it can be clicked for editing.
		int tagFlag = SWT.BORDER;
		if(editable){
			editLink = projectGuiUtil.createCLabelLink(content, SWT.NONE, "选择", R.base_edit);
		}else{
			tagFlag = SWT.NONE;
		}
		
		// 标签容器
		tagContainer = new Composite(this, tagFlag);
		tagContainer.setLayout(new RowLayout());
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		gridData.minimumHeight = 20;
		tagContainer.setLayoutData(gridData);

		if(editable){

			MouseClickListener listener = new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
	
					Widget widget = e.widget;
					// One listener serves both controls; events from any other widget are ignored,
					// so only the link and the bare tag area open the dialog.
					if (!widget.equals(editLink)&&!widget.equals(tagContainer))
						return;
					// The dialog gets the live selection and the current classification configs;
					// its save is overridden to redraw this panel from the ids the dialog ends
					// with.
					VisitorLabel visitorLabel = new VisitorLabel(getShell(), new SaveCardBaseCtrl(), selectedTypeIds, classificationCfgs) {
						
						@Override
						public boolean saveOrUpate() {
							super.saveOrUpate();
							if (classificationCfgs != null) {//配置了对话标签
								//保存成功后，在当前界面显示客户选择的对话类型标签,选中的客户分类id值为selectedTypeIds
								displayClassifications(getSelectedIds(), classificationCfgs);
							} else {
								//保存成功后，在当前界面显示客户选择的类型标签,选中的类型id值为selectedTypeIds
								displayTypes(getSelectedIds(), null);
							}
	
							// Returns true whatever the parent save returned.
							return true;
						}
					};
	
					visitorLabel.open();
				}
			};
	
			this.editLink.addMouseListener(listener);
			this.tagContainer.addMouseListener(listener);
		}

		initData();
	}

	@Override
	public void initData() {
	}

	/**
	 * 显示指定类型
	 * 
	 * @param typeIds
	 * @param defaultTypeId2
	 */
	public void displayTypes(List<Long> typeIds, Long defaultTypeId2) {

		//清空
		clearTagLabels();
		
		// The old selection is dropped before the null check, so a null list leaves the panel
		// empty; firstTypeId then keeps its previous value.
		selectedTypeIds.clear();
		if (typeIds == null) return;
		firstTypeId = null;
		selectedTypeIds.addAll(typeIds);
		//定义一个变量存储{key:typeid,value:CrmClientTypeForm}的map,用来获取中文翻译
		Map<Integer, CrmClientTypeForm> typeMap = memoryService.getClientTypes().stream().collect(Collectors.toMap(CrmClientTypeForm::getTypeid, o -> o));

		// typeMap comes from Collectors.toMap, which throws IllegalStateException if two client
		// types share a typeid; each id is narrowed to Integer to match its keys.
		for (Long typeId : typeIds) {

			CrmClientTypeForm crmClientType = typeMap.getOrDefault(NumberUtils.object2Integer(typeId), null);
			// Ids with no known client type produce no tag and cannot become firstTypeId.
			if (null == crmClientType) continue;

			// 第一个相匹配类型id
			if (firstTypeId == null) {
				// firstTypeId is the first listed id that resolves, not the smallest.
				firstTypeId = crmClientType.getTypeid();
			}

			String typeName = crmClientType.getTypename();
			if (!StringUtils.isEmpty(crmClientType.getParentIds())) {
				//组装父类名称前缀
				String[] parentIds = StringUtils.split(crmClientType.getParentIds(), ",");
				StringBuffer parentName = new StringBuffer();
				for (String parentId : parentIds) {
					CrmClientTypeForm parentCrmClientType = typeMap.getOrDefault(NumberUtils.object2Integer(parentId), null);
					if (null != parentCrmClientType && !StringUtils.isEmpty(parentCrmClientType.getTypename())) {
						parentName.append(parentCrmClientType.getTypename()).append("-");
					}
				}
				if (!StringUtils.isEmpty(parentName.toString())) typeName = parentName.toString() + typeName;
			}
			CLabel typeLabel = projectGuiUtil.createCLabel(tagContainer, SWT.NONE, KSUtil.getString(typeName));
			
			// The icon is set only when a non-empty path comes back for the type's signPic.
			String signPic = KSUtil.getClientTypeIcon(crmClientType.getSignPic());
			if(KSUtil.isNotEmpty(signPic)){
				typeLabel.setImage(swtResources.getImage(signPic));
			}

			typeLabel.setBackground(swtResources.getColor(R.color_grayf4));
			typeLabel.setForeground(swtResources.getColor(R.color_black));
		}

		// The container and panel are packed before the parent lays out so new tag rows can change
		// the panel's size; the scroll container, when present, is refreshed last.
		tagContainer.pack();
		tagContainer.layout();
		this.pack();
		this.getParent().layout();

		// 滚动条重新布局
		if (scrollParent != null) {
			scrollParent.refreshLayout();
		}
	}

	/**
	 * 定时刷新对话列表客户名
	 * 
	 * @param firstTypeId
	 * @param visitorId
	 */
	private void scheduleDialogTypeUpdate(Integer firstTypeId, Long visitorId) {
		// Runs off the UI thread after a 5000 ms delay and hands the work to the display thread
		// through asyncExec, where the cached visitor record gets the new customer type and its
		// dialog list entry is renamed with the visitor's current name. Nothing happens if either
		// id is null or no dialog list exists; errors are logged and the job returns OK either
		// way.
		Job job = new Job("setKSDialogListCustypeId") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (firstTypeId != null && visitorId != null) {
						KSDialogList dialogList = MainCtrl.getInstance().getMainShell().getKsDialogList();
						if (dialogList != null) {
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									BaseVisitorInfoForm visitorForm = memoryService.findBaseVisitorInfo(visitorId);
									if (visitorForm != null) {
										visitorForm.setBaseCusTypeId(firstTypeId);
										dialogList.renameVisitor(visitorForm.getBaseVisitorId(), visitorForm.getBaseRecId(), visitorForm.getBaseVisitorName());
									}
								}
							});
						}
					}

				} catch (Exception ex) {
					PrintInfoUtil.print("修改对话列表的对话类型", ex);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(5000L);
	}
	
	/**
	 * 清空标签
	 */
	private void clearTagLabels() {
		// Disposes every child of the tag container, that is, every tag label from the last
		// display call.
		Control[] typeLabels = tagContainer.getChildren();
		if (typeLabels != null) for (Control typeLabel : typeLabels)
			if (typeLabel != null && !typeLabel.isDisposed())
				typeLabel.dispose();
	}
	
	/**
	 * 显示指定对话标签
	 * 
	 * @param classificationIds
	 * @param allDialogClassifications 所有对话分类
	 */
	public void displayClassifications(List<Long> classificationIds, List<OcDialogClassificationCfgForm> allDialogClassifications) {
		
		//清空
		clearTagLabels();
		// The config list is stored with delete status 1 entries removed before the empty check,
		// so a dialog opened later uses these configs even when no ids are selected.
		this.classificationCfgs = allDialogClassifications.stream().filter(o->Objects.isNull(o.getDelStatus()) || o.getDelStatus().intValue() != 1).collect(Collectors.toList());
		selectedTypeIds.clear();
		// Null or empty ids leave the panel with no tags and an empty selection.
		if (CollectionUtils.isEmpty(classificationIds)) return;
		this.selectedTypeIds.addAll(classificationIds);
		
		// Lookup uses all classifications in local memory, not the filtered list; ids absent from
		// it get no tag, and two classifications sharing an id make Collectors.toMap throw
		// IllegalStateException.
		Map<Long, OcDialogClassificationCfgForm> classificationsMap = memoryService.getDialogClassifications().stream().collect(Collectors.toMap(OcDialogClassificationCfgForm::getId, o -> o));
		if (allDialogClassifications != null) classificationIds.stream().filter(classificationsMap::containsKey).forEach(classificationId -> {
			OcDialogClassificationCfgForm classification = classificationsMap.get(classificationId);
			String classificationText = LocalSourceCtrl.getInstance().getMemoryService().describeDialogClassification(classificationsMap, classification);

			CLabel typeLabel = projectGuiUtil.createCLabel(tagContainer, SWT.NONE, KSUtil.getString(classificationText));
			// signPic is converted with KSUtil.getInteger before the icon lookup.
			String signPic = KSUtil.getClientTypeIcon(KSUtil.getInteger(classification.getSignPic()));
			if (KSUtil.isNotEmpty(signPic)) typeLabel.setImage(swtResources.getImage(signPic));
			
			RowData rowData = new RowData();
			// Each classification tag is fixed at 16 pixels high.
			rowData.height = 16;
			typeLabel.setLayoutData(rowData);
			typeLabel.setBackground(swtResources.getColor(R.color_grayf4));
			typeLabel.setForeground(swtResources.getColor(R.color_black));
		});

		tagContainer.pack();
		tagContainer.layout();
		this.pack();
		this.layout();
		this.getParent().layout();

		// 滚动条重新布局
		if(scrollParent!=null) scrollParent.refreshLayout();
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public boolean saveOrUpate() {
		return false;
	}

	/**
	 * Creates the list if missing and returns the field itself, so changes made by the caller
	 * alter the panel's selection.
	 */
	public List<Long> getSelectedTypeIds() {
		if (selectedTypeIds == null) {
			selectedTypeIds = new ArrayList<Long>();
		}
		return selectedTypeIds;
	}

	/**
	 * First id from the last non-null displayTypes call that matched a known client type; null
	 * before any such call or when none matched.
	 */
	public Integer getFirstTypeId() {
		return firstTypeId;
	}
}
