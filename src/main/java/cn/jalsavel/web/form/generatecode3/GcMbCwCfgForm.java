package cn.jalsavel.web.form.generatecode3;

import cn.jalsavel.web.form.generatecode2.Gc2MobileNewChatCfgFrom;

import java.io.Serializable;

public class GcMbCwCfgForm implements Serializable {

	private static final long serialVersionUID = 4096260551231346820L;

	private String dialogAdMsg;
	private String dialogChatSkin;
	private String dialogLogo;
	private Boolean dialogServiceEvaluateVisible;
	private String dialogTitle;
	private Gc2MobileNewChatCfgFrom newChatCfgFrom;

	public String getDialogAdMsg() {
		return dialogAdMsg;
	}

	public void setDialogAdMsg(String dialogAdMsg) {
		this.dialogAdMsg = dialogAdMsg;
	}

	public String getDialogChatSkin() {
		return dialogChatSkin;
	}

	public void setDialogChatSkin(String dialogChatSkin) {
		this.dialogChatSkin = dialogChatSkin;
	}

	public String getDialogLogo() {
		return dialogLogo;
	}

	public void setDialogLogo(String dialogLogo) {
		this.dialogLogo = dialogLogo;
	}

	public Boolean getDialogServiceEvaluateVisible() {
		return dialogServiceEvaluateVisible;
	}

	public void setDialogServiceEvaluateVisible(Boolean dialogServiceEvaluateVisible) {
		this.dialogServiceEvaluateVisible = dialogServiceEvaluateVisible;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public Gc2MobileNewChatCfgFrom getNewChatCfgFrom() {
		return newChatCfgFrom;
	}

	public void setNewChatCfgFrom(Gc2MobileNewChatCfgFrom newChatCfgFrom) {
		this.newChatCfgFrom = newChatCfgFrom;
	}

}
