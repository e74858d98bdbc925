/*
 * Edits the Wx accept (welcome) auto-reply text and its enable flag. buildFields creates a tip
 * panel and a text box and starts an asynchronous load, and the reply is stored as welcomeForm and
 * shown. The arrow button loads default values that only update the widgets. Saving then writes
 * the displayed values into the form loaded first.
 */
package cn.jalsavel.cs.setup.hiccup.micro;

import cn.jalsavel.cs.setup.hiccup.PublicHiccup;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.weixin.WxPcAutoResponseForm;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MicroWelcome extends PublicHiccup {

	private Text welcomeText;
	private WxPcAutoResponseForm welcomeForm;

	public MicroWelcome(Composite parent) {
		super(parent, false, false);
	}
	
	@Override
	public void buildFields(Composite parent) {
		createTipPanel(parent, Messages.micro_welcome);
		welcomeText = createRemarkBox(parent, Messages.micro_welcometip);
		loadForm();
		bindModifyListener(parent);
	}
	
	@Override
	public void buildContent(){
		// Title and sub panel are switched off. buildFields supplies the widgets, so
		// createPanelContent stays empty.
		this.title = null;
		this.useSubPanel = false;
	}
	
	/**
	 * 加载数据
	 */
	private void loadForm(){
		// The controller is resolved lazily from MainCtrl. onArrowClick depends on this having
		// happened, since it doesn't check for null.
		if(autoResponseCtrl == null){
			autoResponseCtrl = MainCtrl.getInstance().getAutoResponseCtrl();
		}
		autoResponseCtrl.loadWxPcAutoResponse(new KsCommCommand() {
			@Override
			public void doException(Throwable t) {
				
			}
			
			@Override
			public void doCallback(Object p) {
				WxPcAutoResponseForm form = (WxPcAutoResponseForm) p;
				showForm(form);
			}
		});
	}
	
	@Override
	protected void onArrowClick(){
		autoResponseCtrl.loadWxDefaultResponse(new KsCommCommand() {
			@Override
			public void doException(Throwable t) {}
			
			@Override
			public void doCallback(Object p) {
				WxPcAutoResponseForm form = (WxPcAutoResponseForm) p;
				// Passing false shows the defaults without replacing welcomeForm. That form still
				// receives them when saved.
				showForm(form, false);
			}
		});
	}
	
	private void showForm(WxPcAutoResponseForm form){
		showForm(form, true);
	}

	private void showForm(WxPcAutoResponseForm form, boolean isFirst){
		if(isFirst){
			welcomeForm = form;
		}
		welcomeText.setText(KSUtil.getString(form.getAcceptRespose()));
		setFilterOn2(KSUtil.getBoolean(form.getEnabledAccept()));
	}

	@Override
	public boolean saveOrUpate() {
		// Nothing is saved until loadWxForm has delivered a form. The text is trimmed before it is
		// stored.
		if(welcomeForm == null){
			return false;
		}
		welcomeForm.setAcceptRespose(welcomeText.getText().trim());
		welcomeForm.setEnabledAccept(isFilterOn2());
		return true;
	}

	@Override
	protected void createPanelContent(Composite parent) {

	}

}
