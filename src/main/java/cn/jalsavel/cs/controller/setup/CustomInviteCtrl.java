/*
 * Opens the custom invite list window and its editor on the main shell, and moves invite data
 * between them and the file service, keyed by the current customer's company and customer ids. The
 * list window is created lazily and reloaded only when it is built anew; saved rows go into the
 * list window, and the whole list is persisted through saveInviteList.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.maintool.invite.CustomInviteEdit;
import cn.jalsavel.cs.maintool.invite.CustomInviteShell;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.web.form.individual.PcCustomInviteForm;

import java.util.List;

import org.eclipse.swt.widgets.Display;

public class CustomInviteCtrl extends BaseCtrl{

    private KSVerShell shell = MainCtrl.getInstance().getMainShell();

    private CustomInviteShell inviteShell;
    private CustomInviteEdit inviteEdit;

    /**
     * Reuses the open window; a new one is built and filled only when none exists or the previous
     * one was disposed, so reopening a live window does not reload its data.
     */
    public void openInviteShell() {
        if(inviteShell == null || inviteShell.isFrameDisposed()){
            inviteShell = new CustomInviteShell(shell, this);
            loadInviteData();
        }
        inviteShell.open();
    }

    /**
     * The editor is parented to the invite window's shell, so openInviteShell must have run first
     * or inviteShell is null here.
     */
    public void openInviteEdit(PcCustomInviteForm cif){
        if(inviteEdit == null || inviteEdit.isFrameDisposed()){
            inviteEdit = new CustomInviteEdit(inviteShell.getShell(), cif, this);
        }
        inviteEdit.open();
    }

    public void loadInviteData(){
        try {
            // Loads on the calling thread, then posts the table refresh to the UI thread; failures
            // are only logged and leave the table as it was.
            final List which = fileService.loadCustomInvites(getCurrentCustomer().getBaseCompId(), getCurrentCustomer().getBaseCustomerId());
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {inviteShell.refreshInviteTable(which);}
            });
        } catch (Throwable e) {
            PrintInfoUtil.print("初始化自定义邀请窗口数据出错", e);
        }
    }

    public void saveInviteForm(PcCustomInviteForm cif){
        try {
            // A null id marks a form not yet in the table, so it is added as a new row; otherwise
            // the existing row is updated.
            if(cif.getId() == null){
                inviteShell.addInvite(cif);
            }else {
                inviteShell.onInviteChanged(cif);
            }
        } catch (Throwable e) {
            PrintInfoUtil.print("保存行数据出错！", e);
        }
    }

    public void saveInviteList(List<PcCustomInviteForm> list){
        try {
            fileService.saveCustomInvites(getCurrentCustomer().getBaseCompId(), getCurrentCustomer().getBaseCustomerId(), list);
        } catch (Throwable e) {
            PrintInfoUtil.print("保存自定义邀请语出错", e);
        }
    }

}
