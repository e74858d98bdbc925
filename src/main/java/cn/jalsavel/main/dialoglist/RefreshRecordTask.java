/*
 * Refreshes the chat record views after a message arrives. When the record id currently shown
 * equals the dialog's record id, the prepared HTML is shown in the record panel of whichever
 * message panel type the main shell holds. The dialog list's recent-contact entry for the dialog
 * is then updated with the message content and send time, whether or not the ids matched.
 */
package cn.jalsavel.main.dialoglist;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.dirsir.DirSirMessage;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.KSMessage;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;

/***
 * 刷新对话记录task 
 *
 */
class RefreshRecordTask implements Runnable{
	
	private Long dialogRecId;
	private Long recId;
	private String content;
	private MessageBean message;
	
	RefreshRecordTask(Long dialogRecId,Long recId,String content,MessageBean message){
		this.dialogRecId = dialogRecId;
		this.recId = recId;
		this.content = content;
		this.message = message;
	}
	
	
	@Override
	public void run() {
		KSVerShell shell = MainCtrl.getInstance().getMainShell();
		// Only the dialog that is currently open gets its HTML record redrawn; other dialogs only
		// get their recent-contact entry refreshed.
		if(NumberUtils.isEqualsLong(recId, dialogRecId)){
			KSPanel ksMessage = shell.getKsMessage();
			if(ksMessage instanceof KSMessage){
				KSMessage mysMessage = (KSMessage)ksMessage;
				KSMessageRecordAbstract recordPanel = mysMessage.getRecordPanel();
				if(recordPanel != null){
					recordPanel.showHtml(content);
				}
			}
			else if(ksMessage instanceof DirSirMessage){
				DirSirMessage dirSirMessage = (DirSirMessage)ksMessage;
				KSMessageRecordAbstract recordPanel = dirSirMessage.getRecordPanel();
				if(recordPanel != null){
					recordPanel.showHtml(content);
				}
			}
		}
		KSDialogList ksDialogList = shell.getKsDialogList();
		KSRecentContact recentContact = ksDialogList.getRecentContact();
		if (recentContact != null) {
			// The message content is converted with KSUtil.getString, and the send time is passed
			// unchanged, so the contact list shows the latest line and time.
			recentContact.updateLastRecord(dialogRecId,KSUtil.getString((Object) message.getMsgContent()),message.getSendTime());
		}
	}
	
	
	
}
