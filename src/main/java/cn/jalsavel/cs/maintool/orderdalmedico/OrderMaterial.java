/*
 * Read-only detail panel for one appointment, shown inside a scrolling composite. buildLayout
 * creates labelled, non-editable, wrapping text fields in a two-column grid and tags each field
 * with a "name" data value equal to a record property name. showRecord turns a record into a map
 * keyed by those same names and replaces a few entries with display values: the receiving agent's
 * name, a yes/no character and the masked contact. It then hands the map to frameUtil.fillControls
 * for contentComposite. buildLayout must run before showRecord so the fields exist.
 */
package cn.jalsavel.cs.maintool.orderdalmedico;

import cn.jalsavel.cs.controller.maintool.OrderManageCtrl;
import cn.jalsavel.cs.ui.PublicShell;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OrderMaterial extends PublicShell {
	
	
	/**
	 * Used only to mask the contact value before display.
	 */
	private OrderManageCtrl manageCtrl;
	private Composite contentComposite;
	private KSScrollComposite scrollComposite;
	
	protected OrderMaterial(Composite parentComposite, int style,
			OrderManageCtrl manageCtrl) {
		super(parentComposite);
		this.manageCtrl = manageCtrl;
	}

	@Override
	public void buildLayout(Composite parentComposite) {
		
		scrollComposite = new KSScrollComposite(parentComposite);
		contentComposite = scrollComposite.getContent();
		
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 15;
		contentComposite.setLayout(layout);
		contentComposite.setBackground(swtResources.getColor(R.color_grayf5));
		contentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		Text appIdLabel = createReadonlyField(contentComposite, Messages.ororder_id); //预约号
		setFieldName(appIdLabel, "appId");
		Text apptimeLabel = createReadonlyField(contentComposite, Messages.ororder_time); //预约时间
		setFieldName(apptimeLabel, "apptime");
		
		
		Text patientLabel = createReadonlyField(contentComposite, Messages.ororder_name); //病人姓名
		setFieldName(patientLabel, "patient");
		Text sexLabel = createReadonlyField(contentComposite, Messages.ororder_sex); //性别
		setFieldName(sexLabel, "sex");
		Text ageLabel = createReadonlyField(contentComposite, Messages.ororder_age); //年龄
		setFieldName(ageLabel, "age");
		Text officeLabel = createReadonlyField(contentComposite, Messages.ororder_division); //预约科室
		setFieldName(officeLabel, "office");
		Text doctorLabel = createReadonlyField(contentComposite, Messages.ororder_expert); //预约专家
		setFieldName(doctorLabel, "doctor");
		Text ifSeeLabel = createReadonlyField(contentComposite, Messages.ororder_doctor); //是否看诊
		setFieldName(ifSeeLabel, "ifSee");
		Text seetimeLabel = createReadonlyField(contentComposite, Messages.ororder_seetime); //就诊时间
		setFieldName(seetimeLabel, "seetime");
		Text addtimeLabel = createReadonlyField(contentComposite, Messages.base_addtime); //登记时间
		setFieldName(addtimeLabel, "addtime");
		Text wayLabel = createReadonlyField(contentComposite, Messages.statustype_contact_way); //联系方式
		setFieldName(wayLabel, "connectWay");
		Text updateCsIdLabel = createReadonlyField(contentComposite, Messages.ororder_service); //接待客服
		setFieldName(updateCsIdLabel, "updateCsId");
		Text remarkLabel = createReadonlyField(contentComposite, Messages.ororder_condition); //病情描述
		setFieldName(remarkLabel, "remark");
		
		
	}
	
	/**
	 * Ignores null or disposed widgets. The "name" value is what matches the field to its key in
	 * showRecord's map.
	 */
	private void setFieldName(Text text,String value){
		if(text==null || text.isDisposed())return;
		text.setData("name", value);
	}
	
    private Text createReadonlyField(Composite parent, String labelText) {
        Label label = projectGuiUtil.createRightLabel(parent, labelText + "：");
        ((GridData) label.getLayoutData()).verticalAlignment = SWT.TOP;
        GridData layoutData = new GridData();
        // A fixed width hint makes long values wrap instead of widening the grid column.
        layoutData.widthHint = 165;
        Text field = projectGuiUtil.createText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        field.setEditable(false);
        field.setLayoutData(layoutData);
        field.setForeground(swtResources.getColor(R.color_blue2));
        return field;
    }
    
    
	public void showRecord(OcAppointRecordForm record){
		// A null record is replaced with an empty form, so the panel can still be refilled when
		// there is no record.
		if(record==null){
			record = new OcAppointRecordForm();
		}
		Map dataMap = KSUtil.setBean2Map(record);
		Integer updateCsId = record.getUpdateCsId();
		String updateCsName = null;
		// The stored agent id is replaced by the name from frameUtil; without an id, null is what
		// goes through KSUtil.getString.
		if(updateCsId!=null){
			updateCsName = frameUtil.getCsName(updateCsId);
		}
		
		dataMap.put("updateCsId", KSUtil.getString(updateCsName));
		// A null ifSee is shown as an empty string rather than as a yes/no character.
		dataMap.put("ifSee", record.getIfSee()==null?"":KSUtil.getBooleanChar(record.getIfSee()));
		// Only index 0, the masked text, is displayed; the readability flag in index 1 doesn't
		// matter for a read-only view.
		String[] conectWays = manageCtrl.getMaskedContact(record, "connectWay", true);
		dataMap.put("connectWay", KSUtil.getString(conectWays[0]));
		frameUtil.fillControls(contentComposite, dataMap);
		// Relayout and a scroll refresh are needed because wrapped values can change field
		// heights.
		contentComposite.layout();
		scrollComposite.refreshLayout();
	}
    

}
