/*
 * Dialog that carries out a transfer of one visitor request to another company's service site. The
 * constructor keeps the request id. After the content is built, setSiteOptions fills a read-only
 * site combo and remembers each site id by item position. On confirm, saveOrUpate reads the chosen
 * site id plus the trimmed visitor-state and service-state texts and collects every validation
 * message. It then either shows those messages in one error dialog or passes all four values to
 * the controller's doTransferVisitor.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.cs.ui.KSFrameDialog;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * 多页签转接另一家公司--实际转接
 * </p>
 */
public class TransferOtherCompanyView extends KSFrameDialog {

    /**
     * 客服站点
     */
	private Combo siteCombo;
	
	/**
     * 访客状态
     */
	private Text stateText;
	
    /**
     * 服务状态
     */
	private Text showCodesText;
	
    /**
     * 控制器
     */
	private TransferOtherCompanyCtrl ctrl;
	
    /**
     * 访客id
     */
	private Integer requestId;
	
	public TransferOtherCompanyView(Shell parentShell, TransferOtherCompanyCtrl ctrl, Integer requestId) {
		super(parentShell);
		this.ctrl = ctrl;
		this.requestId = requestId;
	}

	@Override
	public void initShellLayout(Shell shell) {
		shell.setText(Messages.visttor_requesttype_overthrough);
	}

	@Override
	public void createInnerContent(Composite parent) {
		// 初始化对话框
		initDialog();
		// 顶部提示条
		createTitleBar(parent);
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(swtResources.getColor(R.color_blueef));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 布局
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.marginRight = 20;
		composite.setLayout(gridLayout);
		
		// 客服站点
		projectGuiUtil.createRightLabel(composite, Messages.dialog_selectsite + "：");
		// Read-only, so the user can only pick one of the sites added by setSiteOptions.
		siteCombo = new Combo(composite, SWT.READ_ONLY);
		siteCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		siteCombo.setBackground(swtResources.getColor(R.color_white));
		
		// 访客状态
		projectGuiUtil.createRightLabel(composite, Messages.dialog_visitorstate + "：");
		// Both multi-line fields share this 290 by 45 hint and so get the same size.
		GridData gridData = new GridData();
		gridData.widthHint = 290;
		gridData.heightHint = 45;
		stateText = projectGuiUtil.createText(composite, SWT.WRAP | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL, 200, null);
		stateText.setLayoutData(gridData);
		stateText.setBackground(swtResources.getColor(R.color_white));
		
		// 服务状态
		projectGuiUtil.createRightLabel(composite, Messages.dialog_showcodestype + "：");
		showCodesText = projectGuiUtil.createText(composite, SWT.WRAP | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL, 200, null);
		showCodesText.setLayoutData(gridData);
		showCodesText.setBackground(swtResources.getColor(R.color_white));
		
		createDefaultButtonBar(parent);
	}
	
	/**
	 * 基本设置
	 */
	private void initDialog() {
		titleCentered = true;
		showMaxButton = false;
		resizable = false;
		super.setCompactTitle(Messages.visttor_requesttype_overthrough);
	}

	/**
	 * 标题条
	 * @param parent
	 */
	private CLabel createTitleBar(Composite parent) {
		Composite titleComposite = new Composite(parent, SWT.NONE);
		Image image = swtResources.getImage(R.code_title2);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The strip is as tall as its background image so the image shows at full height.
		gridData.heightHint = image.getBounds().height;
		titleComposite.setLayoutData(gridData);
		titleComposite.setBackgroundImage(image);
		titleComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 15;
		titleComposite.setLayout(gridLayout);
		
		CLabel titleLabel = projectGuiUtil.createCLabel(titleComposite, Messages.base_prompt + "：" + Messages.dialog_transfer_otherti2, R.base_promptGif);
		GridData titleLabelGD = new GridData();
		titleLabelGD.grabExcessVerticalSpace = true;
		titleLabelGD.verticalAlignment = SWT.CENTER;
		titleLabel.setLayoutData(titleLabelGD);
		return titleLabel;
	}
	
	/**
	 * 设置客服站点
	 * @param map
	 */
	public void setSiteOptions(Map<Integer, String> map){
		// Existing items are removed so each call replaces the list. A null map leaves the combo
		// empty with nothing selected.
		siteCombo.removeAll();
		if(map != null){
			int index = 0;
			for (Map.Entry<Integer, String> entry : map.entrySet()) {
				Integer id = entry.getKey();
				String name = entry.getValue();
				siteCombo.add(name);
				// The site id is stored under the item's index as a string. For example, a map
				// iterating {12="A", 30="B"} gives items A and B, with key "0" mapping to 12 and
				// key "1" mapping to 30. Item order follows the map's iteration order.
				siteCombo.setData(index + "", id);
				// The first site is preselected, so a site id is available without the user
				// choosing one.
				if(index == 0){
					siteCombo.select(0);
				}
				index++;
			}
		}
	}

	@Override
	public boolean saveOrUpate() {
		// 获取目标客服站点Id
		Integer siteId = getSelectedSiteId();
		// 获取访客状态
		String state = stateText.getText().trim();
		// 获取服务状态
		String showCodes = showCodesText.getText().trim();
		
		// 校验
		StringBuilder text = new StringBuilder();
		// Checks do not stop at the first failure; each failing check adds its message so all
		// problems are reported together.
		if(siteId == null){
			// 请选择客服站点
			text.append(Messages.dialog_tt_select_siteid);
		}
		// The limit applies to the trimmed text, so surrounding whitespace does not count toward
		// the 200 characters.
		if(state.length() > 200){
			text.append('\n');
			// 访客状态长度不能超过200字符
			text.append(Messages.dialog_visitorstate + '：' + KSUtil.getPromptingString(Messages.base_limite_char, "0", "200"));
		}
		if(showCodes.length() > 200){
			text.append('\n');
			// 服务状态长度不能超过200字符
			text.append(Messages.dialog_sevicestate + '：' + KSUtil.getPromptingString(Messages.base_limite_char, "0", "200"));
		}
		// Any collected message blocks the transfer, and the controller is called only when all
		// three checks pass. True is returned either way.
		if(text.toString().length() > 0){
			// 格式错误
			KSPromptDialog.showErrorWithTitle(getShell(), Messages.err_format, text.toString(), false);
		}else{
			// 实际转接
			ctrl.doTransferVisitor(this.requestId, siteId, state, showCodes);
		}
		
		return true;
	}
	
	/**
	 * 获取目标站点id
	 * @return
	 */
	public Integer getSelectedSiteId(){
		Integer result = null;
		try{
			// With nothing selected SWT returns -1, so the lookup uses key "-1", which
			// setSiteOptions never stores. Any exception thrown during the lookup also leaves the
			// result null.
			int index = siteCombo.getSelectionIndex();
			result = NumberUtils.object2Integer(siteCombo.getData(index + ""));
		}catch (Exception e){
            // 未选中站点时返回null
        }
		return result;
	}

}
