/*
 * Dialog for editing one member's info text: createContent lays out a gray container with an image
 * header holding a prompt, then a two-column body with a name row and a multi-line info box,
 * followed by the inherited button bar. Saving copies the form given to the constructor into a new
 * form, replaces only its info with the box's trimmed text, and hands that copy with this shell to
 * the controller. This class never writes to the form it was given.
 */
package cn.jalsavel.cs.maintool;

import cn.jalsavel.cs.controller.maintool.VIPMemberManageCtrl;
import cn.jalsavel.cs.maintool.leaveword.LeaveWordDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.onlinecs.OcMemberForm;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 描述：VIP会员个人信息编辑
 */
public class VIPMemberMeanageEidte extends LeaveWordDialog {

	/**
	 * Source of every property on the saved copy except the info text; set once by the
	 * constructor.
	 */
	private OcMemberForm memberForm;
	private VIPMemberManageCtrl memberCtrl;
	private Label nameLabel;
	private Text infoText;

	/**
	 * Protected, so it is opened only from this package or a subclass.
	 */
	protected VIPMemberMeanageEidte(Shell parentShell, VIPMemberManageCtrl memberCtrl, OcMemberForm memberForm) {
		super(parentShell);
		this.memberForm = memberForm;
		this.memberCtrl = memberCtrl;
	}

	@Override
	public void initShellLayout(Shell shell) {
		//设置窗体标题
		shell.setText(Messages.vip_edite);
	}
	
	@Override
	public void createContent(final Composite parent){
		//设置弹窗标题
		setCompactTitle(Messages.vip_edite);
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(frameUtil.createGridLayout( 1));

		//背景颜色
		container.setBackground(swtResources.getColor(R.color_grayf8));
		// INHERIT_FORCE makes child labels and composites show the gray instead of their own
		// default background.
		container.setBackgroundMode(SWT.INHERIT_FORCE);

		Composite headerComp = new Composite(container, SWT.NONE);
		Image tipImage = swtResources.getImage(R.history_hTitle);
		GridData tipGD = new GridData(GridData.FILL_HORIZONTAL);
		// The header height equals the image height, so the tiled background image fits exactly
		// one tile high.
		tipGD.heightHint = tipImage.getBounds().height;
		headerComp.setLayoutData(tipGD);
		headerComp.setBackgroundImage(tipImage);
		headerComp.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout headerLayout = new GridLayout(2, false);
		headerLayout.marginLeft = 8;
		headerLayout.marginRight = 10;
		headerComp.setLayout(headerLayout);
		
		//提示文字
		CLabel promptLabel = projectGuiUtil.createCLabel(headerComp, SWT.NONE, Messages.base_prompt + "：" + Messages.vip_editetip);
		promptLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, true));
		promptLabel.setImage(swtResources.getImage(R.base_promptGif));
		
		//设置主体面板
		final Composite bodyComp = new Composite(container, SWT.NONE);
		GridLayout bodyLayout = new GridLayout(2, false);
		bodyLayout.marginTop = 5;
		bodyLayout.marginLeft = 15;
		bodyLayout.marginRight = 15;
		bodyLayout.marginBottom = 28;
		// A one-pixel gap keeps each caption right next to its value in the two-column rows.
		bodyLayout.horizontalSpacing = 1;
		bodyComp.setLayout(bodyLayout);
		bodyComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		projectGuiUtil.createLabel(bodyComp, SWT.NONE, Messages.vip_mbName + "：");
		this.nameLabel = projectGuiUtil.createLabel(bodyComp);
		GridData nameLabelGD = new GridData(GridData.FILL_HORIZONTAL);
		this.nameLabel.setLayoutData(nameLabelGD);
		
		Label infoLabel = projectGuiUtil.createLabel(bodyComp, SWT.NONE, Messages.vip_mbInfo + "：");
		// Vertical BEGINNING pins the caption to the top of the 120-pixel info box beside it
		// instead of centering it.
		GridData infoLabelGD = new GridData(SWT.FILL, SWT.BEGINNING, false, true);
		infoLabel.setLayoutData(infoLabelGD);
		// MULTI with WRAP and V_SCROLL lets long info wrap at the box width and scroll past its
		// fixed height.
		this.infoText = projectGuiUtil.createText(bodyComp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		GridData infoTextGD = new GridData(GridData.FILL_HORIZONTAL);
		infoTextGD.heightHint = 120;
		this.infoText.setLayoutData(infoTextGD);

		//建立默认的按钮
		addDefaultButtonBar(parent);
		//增加组件按键监听
		addKeyListenerRecursive(parent);
		//初始化数据
		initData();
	}
	
	@Override
	public void initData() {
	}



	/**
	 * 向服务端保存或更新数据
	 */
	@Override
	public boolean saveOrUpate(){
		// Properties are copied by name through getters and setters into a fresh form, so the edit
		// lands on the copy and not on the caller's instance.
		OcMemberForm newMemberForm = new OcMemberForm();
		try {
			BeanUtilsBean.getInstance().copyProperties(newMemberForm, memberForm);
		} catch (Exception e) {
		}
		// Only the info field differs from the original; blanks at both ends are trimmed before
		// KSUtil.getString is applied.
		newMemberForm.setMbInfo(KSUtil.getString(this.infoText.getText().trim()));	
		
		this.memberCtrl.saveMember(this.getShell(), newMemberForm);
		// The result does not depend on what saveMember does.
		return true;
	}
	
	

}
