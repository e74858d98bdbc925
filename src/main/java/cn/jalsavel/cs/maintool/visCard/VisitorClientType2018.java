/*
 * Shows a dialog listing the current customer's client types as an indented tree, where each row
 * offers add, edit and delete actions and a small numeric editor for its order number. initData
 * loads the types through the controller, drops those with delete status 1 and hands the rest to
 * fillTypeTree, which rebuilds the tree and keeps the previous selection. saveOrUpate gathers the
 * edited order numbers into one JSON request. The save and delete callbacks both rerun initData,
 * so the tree is always rebuilt from freshly loaded data rather than patched in place.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.ktable.ContentForm;
import cn.jalsavel.frame.treetable.KSStyleTree;
import cn.jalsavel.frame.treetable.KSTableHeand;
import cn.jalsavel.frame.treetable.KSTypeHeadItem;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.main.dialoglist.KTree.KItem;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class VisitorClientType2018 extends KSFrameDialog {
	/**
	 * Supplies the current customer, loads and deletes types and sends the reorder request; its
	 * memoryService also receives the unfiltered type list.
	 */
	private VisitorCardCtrl cardCtrl;
	private Composite panel;
	private KSStyleTree typeTree;
	/**
	 * Kept across openEditDialog calls and rebuilt only once its frame has been disposed.
	 */
	private VisitorClientTypeEdite editDialog;
	
	public VisitorClientType2018(Shell parent,VisitorCardCtrl ctrl) {
		super(parent);
		this.cardCtrl = ctrl;
	}
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.card_servicetype);
		shell.setSize(550, 480);
	}
	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.card_servicetype);
		
		panel = new Composite(parent,SWT.NONE);
		panel.setLayoutData ( new GridData( GridData.FILL_BOTH));
		GridLayout gl =frameUtil.createGridLayout( 1 );
		panel.setLayout(gl);
		panel.setBackground( swtResources.getColor( R.color_grayf8 ) );
		panel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// 横向的线
		Composite lineComp = new Composite(panel,SWT.NONE);
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.heightHint = 38;
		lineComp.setLayoutData(gd);
		lineComp.setBackgroundImage( swtResources.getImage(R.history_hTitle2) );
		lineComp.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout lcl = new GridLayout(3,false);
		lcl.marginLeft = 8;
		lcl.marginRight = 10;
		lineComp.setLayout(lcl);
		
		CLabel tip = projectGuiUtil.createCLabel(lineComp, SWT.NONE, Messages.base_prompt+"："+Messages.card_serviceideti);
		tip.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,false,true));
		tip.setImage(swtResources.getImage(R.base_promptGif));
		
		// 添加按钮
		Composite addItem = new Composite(panel,SWT.NONE);
		addItem.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addItem.setLayout(new GridLayout(2,false));
		KSArrowBtn addTypeBtn = new KSArrowBtn(addItem, SWT.NONE);
		addTypeBtn.setLabel("添加类型");
		addTypeBtn.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
			@Override
			public void handleEvent(Event event) {
				CrmClientTypeForm clientTypeForm = new CrmClientTypeForm();
				clientTypeForm.setCustomerid(cardCtrl.getCurrentCustomer().getBaseCustomerId());
				// A parent id of -1 marks a top-level type; fillTypeTree places both -1 and null
				// parents at the root.
				clientTypeForm.setParentId(-1);
				openEditDialog(clientTypeForm);
			}
		});
		
		// 列表显示
		Composite typeComp=new Composite(panel,SWT.NONE);
		typeComp.setLayout(this.frameUtil.createGridLayout(1));
		typeComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// 初始化类列表
		createTree(typeComp);
		
		this.createButtonBarWith(parent, Messages.base_save,Messages.base_cancel);
		// Runs last so typeTree already exists when the load callback fills it.
		this.initData();
	}
	@Override
	public void initData() {
		this.setProgressVisible(true);
		cardCtrl.loadCustomerTypes(new KsCommCommandImpl(this){
			@SuppressWarnings("unchecked")
			@Override
			public void execute(Object commObj) {
				List<CrmClientTypeForm> origList = (List<CrmClientTypeForm>)commObj;
				// Keeps items whose delStatus is null or anything other than 1, so statuses null,
				// 0 and 1 keep the first two.
				List<CrmClientTypeForm> list = origList.stream().filter(item -> { return Objects.isNull(item.getDelStatus()) || item.getDelStatus()!=1;}).collect(Collectors.toList());
				fillTypeTree(list);
				// The unfiltered list is stored, so the memory service still holds types hidden
				// from the tree.
				cardCtrl.memoryService.setClientTypes(origList);
			}
		});
	}
	
	/* 保存动态修改的分类顺序
	 */
	@Override
	public boolean saveOrUpate() {
		// These are the per-row editors registered in populateItem.
		List<Text> texts = typeTree.getTextFields();
		Map<String,String> data = new HashMap<>();
		if(texts != null) {
			for(Text text : texts) {
				// The typeId data is set only by the modify listener in populateItem, so only
				// editors the user has typed into carry an id; rows whose id converts to an empty
				// string are skipped.
				String typeId = KSUtil.getString(text.getData("typeId"));
				if(!"".equals(typeId)) 
					data.put(typeId,text.getText().trim());
				
			}
		}
		// When no editor was changed no request is sent, but the success tip is still shown and
		// true is returned.
		if(data.size()>0) {
			this.setProgressVisible(true);
			// The map serialises as typeId to trimmed text, for example {"12":"3","15":"1"}.
			String jsonData = JSONObject.fromObject(data).toString();
			Map<String,Object> paramMap = new HashMap<>();
			paramMap.put("jsonData",jsonData);
			cardCtrl.sendRequest("nv_visitorCard_custTypeUpdateIndexNo",paramMap, new KsCommCommandImpl(this){
				@Override
				public void execute(Object commObj) {
					initData();
				}
			});
		}
		this.addSimpleTip(panel, Messages.ok_save);
		return true;
	}
	
	private void fillTypeTree(List<CrmClientTypeForm> typeList){
		// The selected type's id is captured before clearItems so the same type can be reselected
		// after the rebuild.
		Integer selectedTypeId = null;
		if (this.typeTree!=null) {

			KItem selectedItem = this.typeTree.getSelectedItem();
			if (selectedItem != null) {
				Object selectData = selectedItem.getUserObject();
				if (selectData instanceof CrmClientTypeForm) {
					selectedTypeId = ((CrmClientTypeForm) selectData).getTypeid();
				}
			}
		}
		this.typeTree.clearItems();
		if (typeList!=null) {
			try {
				int maxLevel=0;
				Map<Integer, KSTypeHeadItem> UI_TYPE_ITEM=new ConcurrentHashMap<Integer, KSTypeHeadItem>();
				List<CrmClientTypeForm> childList=new ArrayList<CrmClientTypeForm>();
				for (int i = 0; i < typeList.size(); i++) {
					CrmClientTypeForm typeForm=typeList.get(i);
					Integer parId=typeForm.getParentId();
					Integer typeId=typeForm.getTypeid();
					if (typeId==100) {
						continue;
					}
					// Root types are attached directly to the tree at level 0.
					if (parId==null||NumberUtils.isEqualsInt(parId, -1)) {
						KSTypeHeadItem typeHeadItem=new KSTypeHeadItem(typeTree, typeForm);
						this.populateItem(typeHeadItem, typeForm, 0);
						UI_TYPE_ITEM.put(typeId, typeHeadItem);
						selectMatchedItem(typeHeadItem, typeId, selectedTypeId);
					}else{
						// The parent is found only if it appeared earlier in the list; otherwise
						// the type is deferred to childList and attached later.
						KSTypeHeadItem parentTypeItem=UI_TYPE_ITEM.get(parId);
						if (parentTypeItem==null) {
							childList.add(typeForm);
							continue;
						}else{
							// The level is the parent's depth, so a child of a root gets level 1
							// and a grandchild gets level 2.
							int level=countLevels(parentTypeItem);
							if (level>maxLevel) {
								maxLevel=level;
							}
							KSTypeHeadItem typeHeadItem=new KSTypeHeadItem(parentTypeItem, typeForm);
							this.populateItem(typeHeadItem, typeForm, level);
							UI_TYPE_ITEM.put(typeId, typeHeadItem);
							selectMatchedItem(typeHeadItem, typeId, selectedTypeId);
						}
					}
				}
				// Deferred types are attached in repeated passes, and then the saved selection is
				// checked again for them, since the first loop never saw them as attached.
				if (childList.size()>0) {//未添加的分类
					this.attachOrphanTypes( childList, UI_TYPE_ITEM,1);
					for (CrmClientTypeForm orphan : childList) {
						selectMatchedItem(UI_TYPE_ITEM.get(orphan.getTypeid()), orphan.getTypeid(), selectedTypeId);
					}
				}
				// maxLevel holds the deepest parent depth, so adding one gives the tree depth; a
				// parent at depth 5 makes 6 levels and shows the hint.
				maxLevel=maxLevel+1;
				if (maxLevel>5) {
					this.addHintTip(panel, "分类超过五级，请重新设置");
				}
			} catch (Exception e) {
				PrintInfoUtil.print("设置界面显示的数据", e);
			}
			
		}
		typeTree.updateScroll();
		typeTree.redraw();
	}

	/**
	 * For the matching type, every ancestor is marked selected and given level 2, which
	 * populateItem then keeps instead of resetting to 0, so the path stays open; the item itself
	 * is then selected and toggled. A null item, such as an orphan that was never attached, is
	 * ignored.
	 */
	private void selectMatchedItem(KSTypeHeadItem typeHeadItem, Integer typeId, Integer selectedTypeId) {
		if(typeHeadItem != null) {
			if(NumberUtils.isEqualsInt(typeId, selectedTypeId)) {
				KSTypeHeadItem parent = (KSTypeHeadItem)typeHeadItem.getParentItem();
				while(parent != null) {
					parent.setSelected(true);
					parent.setLevel(2);
					parent = (KSTypeHeadItem)parent.getParentItem();
				}
				typeTree.onItemSelected(typeHeadItem);
				typeTree.onItemToggled(typeHeadItem, true);
			}
		}
	}
	
	/**
	 * Each pass attaches the types whose parent is now in the map and collects the rest for the
	 * next pass. A type whose parent is attached earlier in the same pass also succeeds, because
	 * the map is updated inline. recursive is raised before the check, so a first call with 1
	 * allows at most nine passes.
	 */
	private void attachOrphanTypes(List<CrmClientTypeForm> childList,Map<Integer, KSTypeHeadItem> UI_TYPE_ITEM,int recursive){
		try {
			List<CrmClientTypeForm> childs=new ArrayList<CrmClientTypeForm>();
			
			recursive=recursive+1;
			for (CrmClientTypeForm child : childList) {
				Integer parId=child.getParentId();
				Integer typeId=child.getTypeid();
				KSTypeHeadItem parentTypeItem=UI_TYPE_ITEM.get(parId);
				if (parentTypeItem!=null) {
					int level=countLevels(parentTypeItem);
					
					KSTypeHeadItem typeHeadItem=new KSTypeHeadItem(parentTypeItem, child);
					this.populateItem(typeHeadItem, child, level);
					UI_TYPE_ITEM.put(typeId, typeHeadItem);
				}else{
					childs.add(child);
				}
			}
			if (childs.size()>0&&recursive<10) {
				this.attachOrphanTypes( childs, UI_TYPE_ITEM,recursive);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("没有找到父类的,重新查一次", e);
		}
	}
	
	/**
	 * Counts the item and each of its ancestors, so a root gives 1 and its child gives 2; null
	 * also gives 1.
	 */
	private int countLevels(KSTypeHeadItem typeHeadItem){
		int num=0;
		if (typeHeadItem==null) {
			return 1;
		}
		while(typeHeadItem!=null){
			num=num+1;
			typeHeadItem=(KSTypeHeadItem)typeHeadItem.getParentItem();
		}
		return num;
	}
	
	private void populateItem(KSTypeHeadItem typeHead,CrmClientTypeForm typeForm,int level){
		typeHead.setText(typeForm.getTypename());
		typeHead.setItemHeight(30);

		String iconStr = KSUtil.getClientTypeIcon(typeForm.getSignPic());
		Image image = null;
		if(KSUtil.isNotEmpty(iconStr))
			image = this.swtResources.getImage(iconStr);
		typeHead.setIcon2(image);

		Integer typeId = typeForm.getTypeid();
		Text text = projectGuiUtil.createText(typeTree, SWT.BORDER);
		text.setLayoutData(new GridData(40,20));
		// The order number is shown as text after object2int, and SWTUtil's digit listener limits
		// what can be typed.
		text.setText(String.valueOf(NumberUtils.object2int(typeForm.getIndexNo())));
		SWTUtil.setTextDigitsListener(text,3);
		typeHead.setEditor(text);
		typeTree.addTextField(text);
		// The captured typeId is written onto the editor only when its text changes, which is how
		// saveOrUpate tells edited rows from untouched ones.
		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				((Text)e.widget).setData("typeId", typeId);
			}
		});

		List<ContentForm> formList=new ArrayList<ContentForm>();

		// Attaching a child gives the parent an arrow image and resets its level to 0, unless
		// selectMatchedItem has set it to 2.
		KSTypeHeadItem parentTypeItem=(KSTypeHeadItem) typeHead.getParentItem();
		if (parentTypeItem!=null) {
			parentTypeItem.setImage(swtResources.getImage(R.shImg_wordArrow));
			if (parentTypeItem.getLevel()!=2) {
				parentTypeItem.setLevel(0);
			}
		}
		// Rows are indented 10 pixels per level, so a level-3 row is indented 30 pixels.
		typeHead.setIndent(level*10);
		ContentForm contentForm=null;
		// The add action is offered only below level 4, so a level-3 row can take children but a
		// level-4 row cannot.
		if (level<4) {
			contentForm=new ContentForm();
			contentForm.setIcon( swtResources.getImage(R.cad_addType) );
			contentForm.setName( Messages.base_add );
			formList.add(contentForm);
		}
		contentForm=new ContentForm();
		contentForm.setIcon( swtResources.getImage(R.cad_editType) );
		contentForm.setName( Messages.base_modify );
		formList.add(contentForm);
		contentForm=new ContentForm();
		contentForm.setIcon( swtResources.getImage(R.cad_delType) );
		contentForm.setName( Messages.base_del );
		formList.add(contentForm);
		typeHead.setContentForms(formList);
	}
	
	
	/**
	 * 创建列表
	 * @param parent
	 */
	private void createTree(Composite parent){
		KSTableHeand tableHead=new KSTableHeand(parent, SWT.DOUBLE_BUFFERED);
		GridData gird=new GridData(GridData.FILL_HORIZONTAL);
		gird.heightHint=25;
		tableHead.setLayoutData(gird);
		
		// Row actions are told apart by comparing the clicked form's name with the same message
		// strings used in populateItem.
		this.typeTree=new KSStyleTree(parent,SWT.V_SCROLL|SWT.NO_FOCUS){
			@Override
			public void onItemToggled(KItem matchItem, boolean matchFlag) {
				super.onItemToggled(matchItem, matchFlag);
			}

			@Override
			protected void onFormClick(Object userObject, ContentForm form) {
				if(userObject instanceof CrmClientTypeForm && form != null){
					CrmClientTypeForm curTypeForm = (CrmClientTypeForm) userObject;
					String thisName = form.getName();
					if(Messages.base_add.equals(thisName)){
						CrmClientTypeForm clientTypeForm = new CrmClientTypeForm();
						clientTypeForm.setCustomerid(cardCtrl.getCurrentCustomer().getBaseCustomerId());
						// The new type becomes a child of the clicked row.
						clientTypeForm.setParentId(curTypeForm.getTypeid());
						openEditDialog(clientTypeForm);
					}else if(Messages.base_modify.equals(thisName)){
						@SuppressWarnings("unused")
						Integer parentId = curTypeForm.getParentId();
						if(parentId == null)
							parentId = -1;
						openEditDialog(curTypeForm);
					}else if(Messages.base_del.equals(thisName)){
						// Deletion goes ahead only after confirmation, and its callback reloads
						// the whole tree.
						boolean bo=KSConfirmDialog.confirmMessage(this.getShell());
						if (bo) {
							VisitorClientType2018.this.setProgressVisible(true);
							//调接口删除
							String typeId = KSUtil.getString(curTypeForm.getTypeid());
							cardCtrl.deleteCustomerType(typeId,new KsCommCommandImpl(VisitorClientType2018.this){
								@Override
								public void execute(Object commObj) {
									initData();
								}
							});
						}
					}
				}
			}
		};
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 170;
		typeTree.setLayoutData(gd);
		// The tree takes its column headers from the header widget created just above it.
		typeTree.setHeadForms(tableHead.getHeadForms());
	}

	private void openEditDialog(CrmClientTypeForm clientTypeForm){
		// A new dialog is built only when none exists or the previous one has been disposed.
		if(editDialog == null || editDialog.isFrameDisposed())
			editDialog = new VisitorClientTypeEdite(this,clientTypeForm,cardCtrl);
		editDialog.open();
	}
	
}
