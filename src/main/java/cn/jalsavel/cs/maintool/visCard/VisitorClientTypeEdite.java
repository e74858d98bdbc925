/*
 * Edits one client type through a form with a name field, a parent type drop-down, an icon combo
 * and a sort number field. After the widgets are built, initData fills the parent drop-down from
 * the client type list in cardCtrl.memoryService and copies the values of typeForm into the
 * fields. saveOrUpate checks the input, writes the values back into the same typeForm and sends an
 * add or update request through cardCtrl. When that request succeeds, it closes this dialog and
 * calls initData on the dialog that opened it so its list reloads.
 */
package cn.jalsavel.cs.maintool.visCard;

import cn.jalsavel.cs.controller.maintool.VisitorCardCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.frame.widgets.KsComboTree;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Dialog that adds or updates one client type: its name, parent, icon and sort number.
 */
public class VisitorClientTypeEdite extends KSFrameDialog {
	/**
	 * The form given to the constructor is kept and changed in place by saveOrUpate. A form
	 * without a type id is saved as a new type; one with a type id is saved as an update.
	 */
	private CrmClientTypeForm typeForm;
	private VisitorCardCtrl cardCtrl;
	/**
	 * This dialog uses the parent dialog twice: for the shell in the constructor, and to call
	 * initData after a save succeeds.
	 */
	private KSFrameDialog parentDialog;
	
	private KSRawCombo iconCombo;
	private Text nameText;
	private Text  indexText;
	private KsComboTree parentTree;
	private Composite panel;
	
	protected VisitorClientTypeEdite(KSFrameDialog parentDialog,CrmClientTypeForm typeForm, VisitorCardCtrl cardCtrl) {
		super(parentDialog.getShell());
		this.typeForm = typeForm;
		this.cardCtrl = cardCtrl;
		this.parentDialog = parentDialog;
	}
	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.card_settypename);
		shell.setSize(370, 220);
	}
	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle(Messages.card_settypename);
		panel = new Composite(parent,SWT.NONE);
		panel.setLayoutData ( new GridData( GridData.FILL_BOTH));
		GridLayout gl = frameUtil.createGridLayout( 1 );
		panel.setLayout( gl );
		panel.setBackground( swtResources.getColor( R.color_grayf8 ) );
		panel.setBackgroundMode( SWT.INHERIT_FORCE );
		Composite infoComposite = new Composite( panel, SWT.NONE );
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.heightHint = 31;
		infoComposite.setLayoutData( gd );
		infoComposite.setBackgroundImage( swtResources.getImage( R.monitor_left ) );
		infoComposite.setBackgroundMode( SWT.INHERIT_FORCE );
		GridLayout gl1 = new GridLayout( 1, false );
		gl1.marginLeft = 5;
		infoComposite.setLayout( gl1 );
		CLabel clInfo = projectGuiUtil.createCLabel( infoComposite, SWT.NONE, Messages.base_prompt+"："+Messages.card_settypenameti );
		GridData gridData = new GridData( GridData.FILL, GridData.CENTER, false, true );
		clInfo.setLayoutData( gridData );
		clInfo.setImage(swtResources.getImage(R.base_promptGif));
		Composite clientComposite = new Composite( panel, SWT.NONE );
		clientComposite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		GridLayout gl2 = new GridLayout( 2, false );
		gl2.marginTop = 10;
		gl2.marginLeft = 20;
		gl2.marginRight = 30;
		clientComposite.setLayout( gl2 );
		projectGuiUtil.createRightLabel( clientComposite,Messages.card_servicetype+"：" );
		GridData data1=new GridData(GridData.FILL_HORIZONTAL);
		nameText=projectGuiUtil.createText(clientComposite, SWT.BORDER, 50, null);
		nameText.setLayoutData(data1);
		nameText.setFocus();
		nameText.setBackground(this.swtResources.getColor(R.color_white));
		GridData data2=new GridData(GridData.FILL_HORIZONTAL);
		data2.heightHint =17;
		projectGuiUtil.createRightLabel( clientComposite,Messages.word_type+"：" );
		this.parentTree=new KsComboTree(clientComposite, SWT.READ_ONLY|SWT.BORDER){
			@Override
			protected void fillTree(Tree tree) {
				// The drop-down is filled by reloadClientTypes; the tree argument passed here is
				// not used.
				reloadClientTypes();
			}
		};
		parentTree.setLayoutData(data2);
		
		projectGuiUtil.createRightLabel( clientComposite,Messages.card_serviceide+"：" );
		GridData data3=new GridData(GridData.FILL_HORIZONTAL);
		data3.heightHint =17;
		data3.minimumWidth = 100;
		iconCombo = frameUtil.createRawCombo(clientComposite, SWT.READ_ONLY, data3, new Listener() {
			@Override
			public void handleEvent(Event event) {
			}
		});
		Image icon = null;
		Integer num = 1;
		String iconStr = KSUtil.getClientTypeIcon(num);
		// Fills the icon combo with numbers starting at 1 until an icon has no image or name.
		// Number 14 is skipped and 62 is the last one tried, so the most you get is 1 to 13 and 15
		// to 62.
		while(true){
			icon = swtResources.getImage(iconStr);
			if(icon == null || !KSUtil.isNotEmpty(iconStr)){
				break;
			}
			PrintInfoUtil.print("value:  "+num+" iconStr: "+iconStr);
			// The combo value is the icon number, which is saved as signPic.
			iconCombo.addItem(iconStr, "", num);
			num++;
			// 跳过 14 号图标
			if(num == 14)
				iconStr = KSUtil.getClientTypeIcon(++num);
			else if(num ==63){
				break;
			}
			else
				iconStr = KSUtil.getClientTypeIcon(num);
			
		}
		projectGuiUtil.createRightLabel( clientComposite,Messages.card_sequence+"：" );
		GridData data4=new GridData(GridData.FILL_HORIZONTAL);
		indexText=projectGuiUtil.createText(clientComposite, SWT.BORDER, 50, null);
		indexText.setLayoutData(data4);
		indexText.setBackground(this.swtResources.getColor(R.color_white));
		SWTUtil.setTextDigitsListener(indexText, 3);
		// The button bar and key listeners are added only after every field exists, so they cover
		// the whole form.
		this.addDefaultButtonBar(parent);
		this.addKeyListenerRecursive(parent);
		// initData must run last because it writes into iconCombo, nameText, indexText and
		// parentTree, which are all created above.
		this.initData();
	}
	@Override
	public void initData() {
		// This is the unfiltered list stored by VisitorClientType2018, so it also holds types with
		// delStatus 1.
		List<CrmClientTypeForm> typeList = cardCtrl.memoryService.getClientTypes();
		List<CrmClientTypeForm> modelList=new ArrayList<CrmClientTypeForm>();
		if(typeList != null){
			for(CrmClientTypeForm temp : typeList){
				// Type id 100 is never offered as a parent, matching its omission from the list
				// tree.
				if(temp.getTypeid() == 100)
					continue;
				if(NumberUtils.isEqualsInt(temp.getDelStatus(), 1))
					continue;
				modelList.add(temp);
			}
		}
		// The filtered list goes to the drop-down together with a flag that says whether the
		// AF_OC_MEMBER service is enabled in memoryService. This happens only while the parentTree
		// widget has not been disposed.
		if(modelList != null && parentTree != null && !parentTree.isDisposed()){
			boolean enableUpdateTypeRegion = cardCtrl.memoryService.isServiceEnabled(IncrementServices.AF_OC_MEMBER.name());
			parentTree.loadClientTypes(modelList, enableUpdateTypeRegion, 1);
		}
		// If typeForm is null, every field keeps its empty default.
		if (this.typeForm != null) {	
			Integer htIcon = this.typeForm.getSignPic();
			// A type without an icon shows icon 1, and that is what gets saved unless the user
			// picks another.
			if(htIcon == null)
				htIcon = 1;
			iconCombo.setValue(htIcon);
			nameText.setText(KSUtil.getString(typeForm.getTypename()));
			if (indexText!=null) {
				indexText.setText(KSUtil.getString(typeForm.getIndexNo()));
			}
			parentTree.setSelectionPending(true);
			// The parent id is handed to the drop-down as it is, so -1 is passed for a top-level
			// type.
			parentTree.setSelectedTypeId(typeForm.getParentId());
		}
		
	}
	@Override
	public boolean saveOrUpate() {
		String clientTypeName=nameText.getText().trim();	//类别名称
		// The selected parent id can be null when nothing is chosen. It becomes -1 before the
		// save.
		Integer parentId = parentTree.getSelectedTypeId();
		if(KSUtil.isEmpty(clientTypeName)){
			this.addHintTip(panel, KSValidateDialog.notEmptyMessage(Messages.card_servicetype));
			nameText.setFocus();
		}else if(parentId != null && parentId != -1 && NumberUtils.isEqualsInt(parentId, typeForm.getTypeid())) {
			this.addHintTip(panel, Messages.word_type + "不能设置成自己");
		}else{
			// The old icon is read before setSignPic overwrites it, so the two can be compared
			// below.
			Integer oldTypeIcon = typeForm.getSignPic();
			Integer typeIcon=KSUtil.getInteger(iconCombo.getValue());
			typeForm.setSignPic(typeIcon);
			typeForm.setTypename(clientTypeName);
			if (indexText!=null) {
				// The sort number is read only if the field exists. Its digit listener limits it
				// to 3 digits.
				typeForm.setIndexNo(KSUtil.getInt(indexText.getText().trim()));
			}
			String reqName="nv_visitorCard_custTypeAdd";
			boolean isUpdate=false;
			// A form without a type id is new and goes to the add request. Otherwise it goes to
			// the update request.
			if (typeForm.getTypeid()!=null) {
				reqName="nv_visitorCard_custTypeUpdate";
				//若图标没改变则不算isUpdate
				isUpdate = !NumberUtils.isEqualsInt(oldTypeIcon, typeIcon);
			}
			this.setProgressVisible(true);
			// A parent id of -1 makes the type top-level, so a missing selection saves the type at
			// the root.
			if(parentId == null)
				parentId = -1;
			typeForm.setParentId(parentId);
			cardCtrl.saveCustomerType(reqName, typeForm, isUpdate,new KsCommCommandImpl(this){
				@Override
				public void execute(Object commObj) {
					// The parent dialog reloads only after the save succeeds.
					VisitorClientTypeEdite.this.close();
					// The opening dialog rebuilds its list only here, after this dialog has
					// closed, so the new data appears there.
					parentDialog.initData();
				}
			});
		}
		// The method returns true after a failed check as well. In that case the hint stays on the
		// panel and no request is sent.
		return true;
	}

}
