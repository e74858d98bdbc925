/*
 * Edits the Wx leave auto-reply text and its enable flag. buildFields builds a tip panel and a
 * text box and starts an asynchronous load whose reply is kept as leaveForm and shown in the
 * widgets. The arrow button only displays default values. A later saveOrUpate copies whatever is
 * displayed into the form that was first loaded.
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

public class MicroLeave extends PublicHiccup {

	private Text leaveText;
	private WxPcAutoResponseForm leaveForm;
	
	public MicroLeave(Composite parent) {
		super(parent, false, false);
	}
	
	@Override
	public void buildFields(Composite parent) {
		createTipPanel(parent, Messages.micro_Leave);
		leaveText = createRemarkBox(parent, Messages.micro_Leavetip);
		loadForm();
		bindModifyListener(parent);
	}

	@Override
	protected void createPanelContent(Composite parent) {
		
	}
	
	@Override
	public void buildContent(){
		// The page has no title and no sub panel. Its widgets come from buildFields, leaving
		// createPanelContent empty.
		this.title = null;
		this.useSubPanel = false;
	}
	
	/**
	 * 加载数据
	 */
	private void loadForm(){
		// The controller may still be unset when buildFields runs, so it is looked up here.
		// onArrowClick then uses it without checking.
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
				// Defaults go to the widgets only. leaveForm remains the originally loaded form,
				// which receives them on save.
				showForm(form, false);
			}
		});
	}
	
	private void showForm(WxPcAutoResponseForm form){
		showForm(form, true);
	}

	private void showForm(WxPcAutoResponseForm form, boolean isFirst){
		if(isFirst){
			leaveForm = form;
		}
		leaveText.setText(KSUtil.getString(form.getLeaveRespose()));
		setFilterOn2(KSUtil.getBoolean(form.getEnabledLeave()));
	}

	@Override
	public boolean saveOrUpate() {
		// Nothing is stored until loadWxForm has delivered a form. The text is trimmed before it is
		// stored.
		if(leaveForm == null){
			return false;
		}
		leaveForm.setLeaveRespose(leaveText.getText().trim());
		leaveForm.setEnabledLeave(isFilterOn2());
		return true;
	}

}
