/*
 * A dialog that sends a QR code or link to the target held in targetId, on behalf of a chosen
 * staff member. createInnerContent builds a staff combo box and the button bar, then initData
 * fetches the bound staff list asynchronously and fills the combo. saveOrUpate and onCancel both
 * read the selected staff value and call applyLifeCode. They differ only in the boolean flag, true
 * or false. Each asynchronous call shows the progress indicator; success closes the dialog, and
 * failure shows the error text with its exception code and hides the indicator.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.dialogList.KSQwQRcodeCtrl;
import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSRawCombo;
import cn.jalsavel.main.MainCtrl;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 *发送企业微信二维码的界面
 */
public class KSQwQRcode extends KSFrameDialog {

	private MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
	
	private Long targetId;
	private KSRawCombo staffCombo;
	private Composite contentPanel;
	
	public KSQwQRcode(Shell parentShell,Long targetId) {
		super(parentShell);
		this.targetId = targetId;
	}
	
	@Override
	public void createInnerContent(Composite parent) {
		setCompactTitle("发送企微二维码");
		
		contentPanel = new Composite(parent, SWT.NONE);
		contentPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gl_bodyPanel = frameUtil.createGridLayout(2);
		gl_bodyPanel.marginTop = 40;
		gl_bodyPanel.marginLeft = 60;
		gl_bodyPanel.marginRight = 65;
		gl_bodyPanel.verticalSpacing = 15;
		contentPanel.setLayout(gl_bodyPanel);
		contentPanel.setBackground(swtResources.getColor(R.color_grayf8));
		contentPanel.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//企微员工
		projectGuiUtil.createRightLabel(contentPanel,"企微员工：");
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 17;
		staffCombo = frameUtil.createRawCombo(contentPanel, SWT.BORDER,gd,new Listener() {
			@Override
			public void handleEvent(Event event) {
			}
		});
		// Limits what can be typed into the combo's text field to 30 characters.
		staffCombo.getTextField().setTextLimit(30);
		//创建按钮
		createStatusButtonBar(parent, "发送二维码", "发送链接", "");
		initData();
		addListeners();
	}
	

	@Override
	public void initData() {
		setProgressVisible(true);
		KSQwQRcodeCtrl.getInstance().fetchBoundStaffs(new KsCommCommandImpl(this) {
			@Override
			public void onFailure(Throwable exception, Object commandObject) {
				String error = KSUtil.getString(commandObject)+"【"+ErrorUtil.getExceptionCode(exception)+"】";
				addHintTip(contentPanel,error);
				setProgressVisible(false);
			}
			@Override
			public void onSuccess(Object commandObject) {
				if(commandObject != null){
					// Each element's nickname becomes the visible item and its userId becomes the
					// item value, which later goes to applyLifeCode.
					JSONArray jsonArr = JSONArray.fromObject(commandObject);
					if(jsonArr != null){
						for(int i=0;i<jsonArr.size();i++){
							JSONObject staffObj = jsonArr.getJSONObject(i);
							staffCombo.addItemData(staffObj.getString("nickname"), staffObj.getString("userId"));
						}
					}
					staffCombo.selectItemAt(0);
				}else{
					addHintTip(contentPanel, "暂无数据");
				}
				setProgressVisible(false);
			}
		});
	}
	
	
	@Override
	public boolean saveOrUpate() {
		Object staffValue = staffCombo.getValue();
		// An empty selection shows the no-data hint and sends no request.
		if(KSUtil.isEmpty((String)staffValue)){
			addHintTip(contentPanel, "暂无数据");
			// The method returns true whether or not a request was sent; the dialog itself closes
			// only in onSuccess.
			return true;
		}
		setProgressVisible(true);
		KSQwQRcodeCtrl.getInstance().applyLifeCode(staffValue, targetId, true, new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object commandObject) {
				KSQwQRcode.this.close();
			}
			@Override
			public void onFailure(Throwable exception, Object commandObject) {
				String error = KSUtil.getString(commandObject)+"【"+ErrorUtil.getExceptionCode(exception)+"】";
				addHintTip(contentPanel,error);
				setProgressVisible(false);
			}
		});
		return true;
	}
	
	@Override
	public void onCancel() {
		Object staffValue = staffCombo.getValue();
		if(KSUtil.isEmpty((String)staffValue)){
			addHintTip(contentPanel, "暂无数据");
			return;
		}
		setProgressVisible(true);
		// Same request as in saveOrUpate, but with the flag false.
		KSQwQRcodeCtrl.getInstance().applyLifeCode(staffValue, targetId, false,new KsCommCommandImpl(this) {
			@Override
			public void onSuccess(Object commandObject) {
				KSQwQRcode.this.close();
			}
			@Override
			public void onFailure(Throwable exception, Object commandObject) {
				String error = KSUtil.getString(commandObject)+"【"+ErrorUtil.getExceptionCode(exception)+"】";
				addHintTip(contentPanel,error);
				setProgressVisible(false);
			}
		});
	}
	
	private void addListeners() {
		
	}
	
	@Override
	public void initShellLayout(Shell shell) {
		// Fixed dialog size in pixels, width 400 and height 180.
		shell.setSize(400, 180);
	}
	
}
