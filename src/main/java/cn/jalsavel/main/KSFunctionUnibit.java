/*
 * Builds a scrollable "more functions" panel of icon tiles grouped under three section headers:
 * common tools, product center and marketing tools. Each tile's section and icon are chosen from
 * the feature flags and privileges held by LocalMemoryService. Clicking a tile passes its label
 * string to handleMenuClick, which opens a window or preview, opens a business link, or (for four
 * features) starts an external executable through launchOnlineProcess. That method asks the server
 * for the current version, then either offers install or upgrade through launchUpdater, whose
 * updaterStarted flag it reads right afterwards, or starts the installed program through
 * startProcess. The Process fields keep the last child started per feature so that a second click
 * can tell whether it is still running.
 */
package cn.jalsavel.main;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.MD5;
import cn.jalsavel.constant.KsConstant;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.maintool.note.NoteMessagePush;
import cn.jalsavel.cs.maintool.note.NoteSemShell;
import cn.jalsavel.cs.micro.KSMicroShell;
import cn.jalsavel.cs.statistics.FreePhoneShell;
import cn.jalsavel.cs.statistics.KSManualServiceShell;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.ProcessUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.cs.util.SystemProcess;
import cn.jalsavel.cs.view.KSMachineCode;
import cn.jalsavel.enums.IncrementServices;
import cn.jalsavel.enums.PreviewKeys;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KSScrollComposite;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.web.form.onlinecs.OnlineCsVersionForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Panel whose widget tree is built in onRefresh and repainted in refreshSkin; the resource, DAO
 * and GUI helpers it calls are inherited from KSPanel.
 */
public class KSFunctionUnibit extends KSPanel{
	
	private FreePhoneShell freePhoneShell;
	/**
	 * Last OnlineClick.exe process started from this panel; null until a launch returns a process.
	 * handleMenuClick calls exitValue on it to detect a copy that is still running; the same holds
	 * for the three fields below with their own executables.
	 */
	private Process clickProcess;//防恶意点击
	private Process blogProcess;//客服博客
	private Process bbsProcess;//客服论坛
	private Process mblogProcess;//客服微博
	/**
	 * Reset to false at the start of launchUpdater and set true only once the updater process has
	 * started; launchOnlineProcess reads it right after checkAndUpdate to decide whether to store
	 * the new version number.
	 */
	private boolean updaterStarted;
	
	public KSFunctionUnibit(Composite parent, int style) {
		// DOUBLE_BUFFERED is always added to the caller's style so that repainting the prompt bar
		// does not flicker.
		super(parent,style|SWT.DOUBLE_BUFFERED);
	}
	
	@Override
	public void onRefresh() {
		// Rebuilds the whole panel: background, layout, sections and tiles, then the prompt
		// painter. Tiles appear in each row in the order they are created, because RowLayout
		// places children in creation order.
		this.setBackground(swtResources.getColor(R.color_white));
		final LocalMemoryService localMemoryService = LocalSourceCtrl.getInstance().getMemoryService();
		FillLayout fillLayout = new FillLayout();
		// The layout margin equals the height of the center bar image, so FillLayout leaves a band
		// at the top where addPromptPainter draws the prompt bar over the panel itself.
		fillLayout.marginHeight = swtResources.getImage(SKINR.mainImg_centerBar).getBounds().height;
		this.setLayout(fillLayout);

		final KSScrollComposite scrolledComposite = new KSScrollComposite(this, false, SWT.V_SCROLL);
		Composite body = scrolledComposite.getContent();
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout bodylayout = new GridLayout(1, false);
		bodylayout.horizontalSpacing = 10;
		body.setLayout(bodylayout);
		
		// A single RowLayout instance is shared by all three section composites, so tiles in each
		// section wrap onto new rows when the panel is narrow.
		RowLayout rowLayout = new RowLayout();
		
		/** 常用工具 */
		createSectionHeader(body,Messages.function_commontools);
		Composite commonTools = new Composite(body, SWT.NONE);
		GridData commonToolsGridData = new GridData(GridData.FILL_HORIZONTAL);
		commonToolsGridData.horizontalIndent = 10;
		commonTools.setLayoutData(commonToolsGridData);
		commonTools.setLayout(rowLayout);

		// Each BarItem adds itself to the given parent when constructed; the variable is only
		// overwritten and never read.
		BarItem bar = new BarItem(commonTools,Messages.dl_colleague,R.fun_colleague);
		//是否有查看留言权限
		if (localMemoryService.hasPrivilege(Privileges.RE_OCLEAVEWORD_QUERY.name()) && !KSToolBar.limitedFeatures) {
			bar = new BarItem(commonTools,Messages.main_leave,R.fun_leave);
		}
		
		/** 产品中心 */
		createSectionHeader(body,Messages.function_product);
		Composite product = new Composite(body, SWT.NONE);
		GridData productGridData = new GridData(GridData.FILL_HORIZONTAL);
		productGridData.horizontalIndent = 10;
		product.setLayoutData(productGridData);
		product.setLayout(rowLayout);
		
		bar = new BarItem(product,Messages.fun_online,R.fun_online);
		bar = new BarItem(product,Messages.function_400phone,R.fun_400phone);
		bar = new BarItem(product,Messages.function_phoneweb,R.fun_phoneweb);
		bar = new BarItem(product,Messages.function_phoneclient,R.fun_phoneClient);
		bar = new BarItem(product,Messages.function_phoneonline,R.fun_phoneOnline);
		
		/** 营销工具 */
		createSectionHeader(body,Messages.function_marketingtools);
		Composite market = new Composite(body, SWT.NONE);
		GridData marketGridData = new GridData(GridData.FILL_HORIZONTAL);
		marketGridData.horizontalIndent = 10;
		market.setLayoutData(marketGridData);
		market.setLayout(rowLayout);
		
		//订单是否启用，未启用显示到营销工具
		boolean aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_MEDICALAPPOINT.name());
		// Placement rule used by several tiles below: if the feature is enabled, the tile goes to
		// common tools only when the user has the privilege; if it is disabled, the tile goes to
		// marketing with the "NO" icon whatever the privileges. Example: enabled without privilege
		// gives no tile; disabled gives a marketing tile whose click opens a business link.
		if (localMemoryService.hasPrivilege(Privileges.RE_OCAPPOINTRECORD_QUERY.name()) || !aifIsOpen) {
			// commonTools was already laid out above, so a tile added here joins the end of the
			// common tools row even though it is created after the other sections.
			bar = new BarItem(aifIsOpen?commonTools:market,Messages.history_order, aifIsOpen?R.fun_order:R.fun_orderNO);
		}
		//防恶意点击是否启用，未启用显示到营销工具
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_AUTOBLOCKING.name());
		if (localMemoryService.hasPrivilege(Privileges.RE_CCSFBLOCK.name()) || !aifIsOpen) {
			bar = new BarItem(aifIsOpen?commonTools:market,Messages.spiteclick,aifIsOpen?R.fun_spiteClick:R.fun_spiteClickNO);
		}
		//免费通话）启用且有权限 显示
		boolean aifFcMin = localMemoryService.isFeatureEnabled(IncrementServices.AF_FC_MIN.name());
		boolean hasPrivilege = localMemoryService.hasPrivilege(Privileges.RE_FC_MIN.name());
		// Three cases: enabled with privilege puts the tile in common tools; enabled without
		// privilege adds no tile; disabled puts it in the product section, with the same icon
		// either way.
		if(aifFcMin && hasPrivilege){
			bar = new BarItem(commonTools,Messages.base_desc_freecall,R.fun_freeCall);
		}else if(!aifFcMin){
			bar = new BarItem(product,Messages.base_desc_freecall,R.fun_freeCall);
		}
		
		
		
		//VIP会员
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_MEMBER.name());
		// Inside this branch aifIsOpen is true, so the tile always goes to common tools with the
		// fun_vipMember icon.
		if(aifIsOpen && localMemoryService.hasPrivilege(Privileges.RE_MEMBER.toString())){
			bar = new BarItem(aifIsOpen?commonTools:market,Messages.vip_manage,aifIsOpen?R.fun_vipMember:R.fun_vipMemberNo);
	
		}
		//发短信(SEM)
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_SMS.name());
		if (localMemoryService.hasPrivilege(Privileges.RE_SENDSMS.toString()) || !aifIsOpen) {
			bar = new BarItem(aifIsOpen?commonTools:market,Messages.note_sem,aifIsOpen?R.fun_notesem:R.fun_notesemNo);
		}
		//消息推送
		bar = new BarItem(true?commonTools:market,Messages.note_messagepush,true?R.fun_trading:R.fun_tradingNo);
		
		//微客（微信CS），未启用显示到产品中心
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_MXCS.name());
		// When WeChat service is disabled, the tile goes to the product section instead of
		// marketing; both branches use the same icon.
		if (localMemoryService.hasPrivilege(Privileges.RE_MXCS.toString()) || !aifIsOpen) {
			bar = new BarItem(aifIsOpen?commonTools:product,Messages.micro_reul,aifIsOpen?R.fun_micro:R.fun_micro);
		}
		
		// 博客
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_FS_BLOG.name());
		// Blog, forum and microblog tiles appear only when their feature is enabled, so they
		// always land in common tools; clicking them runs launchOnlineProcess.
		if(aifIsOpen){
			new BarItem(aifIsOpen?commonTools:market, Messages.function_blog,aifIsOpen?R.fun_blog:R.fun_blogNo);
		}
		
		// 论坛
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_FS_LT.name());
		if(aifIsOpen){
			new BarItem(aifIsOpen?commonTools:market, Messages.function_bbs,aifIsOpen?R.fun_bbs:R.fun_bbsNo);
		}
		
		// 微博
		aifIsOpen = localMemoryService.isFeatureEnabled(IncrementServices.AF_FS_WB.name());
		if(aifIsOpen){
			new BarItem(aifIsOpen?commonTools:market, Messages.function_mblog,aifIsOpen?R.fun_mblog:R.fun_mblogNO);
		}
		
		//绘制提示信息
		addPromptPainter();
	}
	
	//处理"更多"界面上工具图标的鼠标单击事件
	private void handleMenuClick(String name){
		// Dispatches on the tile label by comparing it with Messages constants in order; the first
		// match wins and an unmatched label does nothing. Most branches follow one pattern: an
		// enabled feature opens its window, a disabled one opens the business link for that
		// feature's name.
		MainCtrl mainCtrl = MainCtrl.getInstance();
		final LocalMemoryService localMemoryService = mainCtrl.localMemoryService;
		//同事
		if (Messages.dl_colleague.equals(name)) {
			mainCtrl.openColleagueHistory(null);
		}
		//留言
		else if (Messages.main_leave.equals(name)) {
			// Logged-in users get the "leaveMessages" page of the visitor history; otherwise the
			// separate leave-word window opens.
			if(localMemoryService.isLoggedIn()){
				MainCtrl.getInstance().getVisitorHistoryRecordCtrl().openPage("leaveMessages");  
			}else{
				MainCtrl.getInstance().getVisitorLeaveWordCtrl().openWindow();
			}
		}
		//在线通道
		else if (Messages.fun_online.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_ONLINCES.name(),getShell());
		}
		//免费通话
		else if (Messages.base_desc_freecall.equals(name)) {
			//免费通话（启用授权） 
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_FC_MIN.name())){
				mainCtrl.openFreePhone(null);
			}else{
				mainCtrl.openPreview(PreviewKeys.FUNC_FREECALL.name(),getShell());
			}
		}
		//VIP会员管理
		else if(Messages.vip_manage.equals(name)){
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_MEMBER.name())){
				mainCtrl.openVipMemberManage();
			}else{
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_MEMBER.name());
			}
		}
		//消息推送
		else if(Messages.note_messagepush.equals(name)){
			// Message push opens without any feature or privilege check, matching its
			// unconditional tile.
			NoteMessagePush.show(getShell());
		}
		//商圈
		else if(Messages.tradingarea.equals(name)){
			KSManualServiceShell.show(getDisplay());
		}else if(Messages.flowinto_reul.equals(name)){
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_KYLM.name())){
				mainCtrl.openFlowInto();
			}else{
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_KYLM.name());
			}
		}else if(Messages.note_sem.equals(name)){
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_SMS.name())){
				NoteSemShell.show(getShell());
			}else{
				mainCtrl.openBusinessLink(null,IncrementServices.AF_SMS.name());
			}
		}else if(Messages.micro_reul.equals(name)){
			// 是否启用微信服务
			if (localMemoryService.isFeatureEnabled(IncrementServices.AF_MXCS
					.name())) {
				KSMicroShell.show(getDisplay());
			} else {
				mainCtrl.openBusinessLink(null,IncrementServices.AF_MXCS.name());
			}
			
		}
		else if (Messages.function_masssms.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_MASSSMS.name(),getShell());
		}else if (Messages.function_400phone.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_400PHONE.name(),getShell());
		}else if (Messages.function_phoneweb.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_PHONEWEB.name(),getShell());
		}else if (Messages.function_phoneclient.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_PHONECLIENT.name(),getShell());
		}else if (Messages.function_phoneadvert.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_PHONEADVERT.name(),getShell());
		}else if (Messages.function_phoneonline.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_PHONEONLINE.name(),getShell());
		}else if (Messages.function_weixinweb.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_WEIXINWEB.name(),getShell());
		}else if (Messages.function_phonefree.equals(name)) {
			mainCtrl.openPreview(PreviewKeys.FUNC_PHONEFREE.name(),getShell());
		}
		//在线监控
		else if (Messages.dl_monitor.equals(name)) {
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_MONITORDIA.name());
		}
		//自动分配
		else if (Messages.bar_autoassign.equals(name)) {
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_AUTODISTRIBUTE.name());

		}
		//订单
		else if (Messages.history_order.equals(name)) {
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_MEDICALAPPOINT.name())){
				mainCtrl.getOrderManageCtrl().showOrderShell();
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_OC_MEDICALAPPOINT.name());
			}
		}
		//防恶意点击
		else if (Messages.spiteclick.equals(name)) {
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_AUTOBLOCKING.name())){
				// exitValue throws IllegalThreadStateException while the previous child is still
				// running. That exception skips the launch and shows the "already running" prompt;
				// if the child has exited, the call returns normally and a new launch follows.
				try {
					if (clickProcess != null) {
						clickProcess.exitValue();
					}
					// The locally stored version under this key is passed on as the installed
					// version; an empty value makes launchOnlineProcess treat the program as not
					// installed.
					String version = myDao.getVersion("clickVersion");
					// The field is replaced with whatever comes back, which is null after an
					// install or upgrade prompt or a failure, so the next click goes through the
					// version check again.
					clickProcess = launchOnlineProcess(Messages.spiteclick, KsConstant.OnlineVersionType.ONLINECLICK, "clickVersion", version, "click\\OnlineClick.exe");
				} catch (IllegalThreadStateException e) {
					KSPromptDialog.showPromptDefault(getShell(), KSUtil.getPromptingString(Messages.function_already, Messages.spiteclick));
				} catch (Exception e) {
					// Any other failure is only logged; no dialog is shown.
					PrintInfoUtil.print(Messages.spiteclick,e);
				}
			}else{
				mainCtrl.openBusinessLink(null, IncrementServices.AF_OC_AUTOBLOCKING.name());
			}
		}
		//商机
		else if(Messages.main_data.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_CFS_MARKET.name());
		}
		//营销
		else if(Messages.main_market.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_CFS_DIA.name());
		}
		//客服
		else if(Messages.main_crm.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_CFS_CRM.name());
		}
		//博客
		else if (Messages.function_blog.equals(name)) {
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_FS_BLOG.name())){
				try {
					if (blogProcess != null) {
						blogProcess.exitValue();
					}
					String version = myDao.getVersion("fsVersion");
					// Same running check and launch as the anti-click branch, using key fsVersion
					// and blog\OnlineFS.exe. Because the title differs from the anti-click title,
					// the version request also carries the machine code.
					blogProcess = launchOnlineProcess(Messages.function_blog, KsConstant.OnlineVersionType.BLOG, "fsVersion", version, "blog\\OnlineFS.exe");
				} catch (IllegalThreadStateException e) {
					KSPromptDialog.showPromptDefault(getShell(), KSUtil.getPromptingString(Messages.function_already, Messages.function_blog));
				} catch (Exception e) {
					PrintInfoUtil.print(Messages.function_blog,e);
				}
			}else{
				mainCtrl.openBusinessLink(null,IncrementServices.AF_FS_BLOG.name());
			}
		}
		//论坛
		else if(Messages.function_bbs.equals(name)) {
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_FS_LT.name())){
				try {
					if (bbsProcess != null) {
						bbsProcess.exitValue();
					}
					String version = myDao.getVersion("bbsVersion");
					// Same flow as the blog branch, with key bbsVersion and bbs\OnlineBBS.exe.
					bbsProcess = launchOnlineProcess(Messages.function_bbs, KsConstant.OnlineVersionType.FORUM, "bbsVersion", version, "bbs\\OnlineBBS.exe");
				} catch (IllegalThreadStateException e) {
					KSPromptDialog.showPromptDefault(getShell(), KSUtil.getPromptingString(Messages.function_already, Messages.function_bbs));
				} catch (Exception e) {
					PrintInfoUtil.print(Messages.function_bbs,e);
				}
			}else{
				mainCtrl.openBusinessLink(null,IncrementServices.AF_FS_LT.name());
			}
		}
		//微博
		else if(Messages.function_mblog.equals(name)) {
			if(localMemoryService.isFeatureEnabled(IncrementServices.AF_FS_WB.name())){
				try {
					if (mblogProcess != null) {
						mblogProcess.exitValue();
					}
					String version = myDao.getVersion("mblogVersion");
					// Same flow with key mblogVersion and mblog\OnlineMBlog.exe; startProcess
					// gives this title the weibo host rather than the blog host.
					mblogProcess = launchOnlineProcess(Messages.function_mblog, KsConstant.OnlineVersionType.WEIBO, "mblogVersion", version, "mblog\\OnlineMBlog.exe");
				} catch (IllegalThreadStateException e) {
					KSPromptDialog.showPromptDefault(getShell(), KSUtil.getPromptingString(Messages.function_already, Messages.function_mblog));
				} catch (Exception e) {
					PrintInfoUtil.print(Messages.function_mblog,e);
				}
			}else{
				mainCtrl.openBusinessLink(null,IncrementServices.AF_FS_WB.name());
			}
		}
		//留言升知
		else if(Messages.base_visitorwrite.equals(name)) {
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_MSGFOREKNOW.name());
		}
		//小助手
		else if(Messages.sound_newhelp.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_DIAHELP.name());
		}
		//天南地北
		else if(Messages.dl_roamingnews.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_RO_REC.name());
		}
		//转接对话
		else if(Messages.dialog_transfer.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_TRANSFERDIA.name());
		}
		//自定义移动图标
		else if(Messages.code_custommovingicon.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_PC_FLOAT.name());
		}
		//自定义分组图标
		else if(Messages.code_customicon.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_PC_GROUPING.name());
		}
		//自定义邀请窗属性
		else if(Messages.code_custominvite.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_PC_INVITE.name());
		}
		//自定义url追踪
		else if(Messages.code_customurl.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_DIAURL.name());
		}
		//底部通知栏广告条
		else if(Messages.code_bottomadvad.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_PC_BOTTOMAD.name());
		}
		//强制短信服务窗
		else if(Messages.dl_forcedialog.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_DIAFORCE.name());
		}
		//多国语言
		else if(Messages.versions_langue.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_LANG_ZH_TW.name());
		}
		//智能指派
		else if(Messages.auto_earea.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_SERVICEAREA.name());
		}
		//商家LOGO
		else if(Messages.code_businesslogo.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_PC_ENTLOGO.name());
		}
		//自动托管
		else if(Messages.robot_autdeposit.equals(name)){
			mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_AUTOTG.name());
		}
		//不限制功能
		else if(Messages.robot_autdeposit.equals(name)){
			boolean versionPrivilege = localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_NOLIMIT.name());
			boolean iconPrivilege = localMemoryService.isFeatureEnabled(IncrementServices.AF_OC_NOLIMITICON.name());
			if(!versionPrivilege && iconPrivilege){
				mainCtrl.openBusinessLink(null,IncrementServices.AF_OC_NOLIMIT.name());
			} 
		}
	}
	
	//检查版本，按需更新或启动对应程序
	private Process launchOnlineProcess(String title,KsConstant.OnlineVersionType type,String versionKey,String version,String path) {
		// Returns a started process only when the installed program is launched directly; it
		// returns null when the user is sent through install or upgrade, when nothing is
		// installed, or on any error. Example: local "1.0" and server "1.1" show the upgrade
		// prompt naming "1.1"; confirming runs the updater, declining launches the installed
		// program. Local empty with server "1.1" shows the install prompt, and declining launches
		// nothing.
		Process process = null;
		try {
			Object iframePlugs = null;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("version", version);//版本号
			params.put("versionType", type);//版本类型
			// cs7版本号
			params.put("cs_version", "7.09.46");
			// 防恶意点击的版本验证不用验证机器码
			if (!Messages.spiteclick.equals(title)) {
				// The machine code is the MD5 of the CPU id and MAC list, converted through
				// KSUtil.getString; it is left out only for the anti-click title.
				params.put("RegCode", KSUtil.getString(MD5.MD5Encode(SystemProcess.getCpuidAndMacs())));// 机器码
			}
			KsMessage message = (KsMessage) Httptools.requestCore("cs_updateversion", params);
			// Only response code 8 is handled as success; any other code is thrown as a
			// ServerException carrying that code and handled in the catch below.
			if (message.getCode() == 8) {
				
				OnlineCsVersionForm bean = (OnlineCsVersionForm) message.getBean();
				PrintInfoUtil.print("----- version: "+ version + " version: " + bean + "   " + bean.getVersionName());
				String versionName = bean.getVersionName();
				String appPath = FileUtil.getAppPath() + "/" + path;
				// An upgrade is offered only when the server returns a non-empty version name that
				// differs from the local one; an equal or empty server version goes straight to
				// launching.
				if (bean != null && KSUtil.isNotEmpty(versionName) && !version.equals(versionName)) {
					iframePlugs = null;
					String message2;
					// An empty local version selects the install wording; otherwise the upgrade
					// wording includes the new version name.
					if (KSUtil.isEmpty(version))
						message2 = KSUtil.getPromptingString(Messages.function_install, title);
					else {
						message2 = KSUtil.getPromptingString(Messages.function_upgrade, title,versionName);
					}
					KSConfirmDialog promptDialog = new KSConfirmDialog(getShell(), Messages.system_alert_message, message2);
					promptDialog.open();
		 			if (promptDialog.isConfirmed()) {
						// checkAndUpdate sets updaterStarted before it returns, which is why the
						// flag can be tested on the next line.
						this.checkAndUpdate(this, bean, path);
						
						// The new version is stored only when the updater process actually
						// started. If it failed, or no update link sent the user to the install
						// page, the stored version stays the same and the prompt appears again on
						// the next click.
						if (versionName != null && updaterStarted) {
							myDao.updateVersionValue(versionKey, versionName);//更新为最新的版本号
						}
						try {
							//退出防恶意点击
							if (Messages.spiteclick.equals(title)) {
								// After a confirmed upgrade of the anti-click tool,
								// OnlineClick.exe and OnlineAide.exe are closed. Any error from
								// this is logged and swallowed so the method still returns
								// normally.
								SystemProcess.processClose(-1, "OnlineClick.exe");
								SystemProcess.processClose(-1, "OnlineAide.exe");
							}
						} catch (Throwable e) {
							PrintInfoUtil.print("退出防恶意点击的相关程序", e);
						}
					}else{
						//不更新的情况
						if(KSUtil.isNotEmpty(version)){
							process = startProcess(appPath, title);
						}
					}
				}else{
					if(KSUtil.isNotEmpty(version)){
						 process = startProcess(appPath, title);
					}
				}
			}else{
				throw new ServerException(message.getCode());
			}
		}catch (IllegalThreadStateException e) {
			KSPromptDialog.showPromptDefault(getShell(), KSUtil.getPromptingString(Messages.function_already, title));
		}catch (ServerException e) {
			String string = e.getMessage();
			// A server error whose message equals "1604" opens the machine-code dialog; every
			// other server error is shown as an exception prompt.
			if(string != null && string.equals(String.valueOf(1604))){
				KSMachineCode machineCode = new KSMachineCode(getShell());
				machineCode.open();
			}else{
				KSPromptDialog.showExceptionDefault(getShell(), e);
			}
		}catch (Throwable e) {
			// Everything else, including a failed cast of the response, is logged and shown; the
			// method then returns null.
			PrintInfoUtil.print(title,e);
			KSPromptDialog.showExceptionDefault(getShell(), e);
		}
		return process;
	}
	
	private Process startProcess(String appPath, String title){
		// Launches the executable with four positional arguments: path, this process's pid, skin
		// name and host. It first shows an error if ProcessUtil.getProcessInfo returns null, and
		// returns null whenever nothing was started.
		Process process = null;
		try {
			if(ProcessUtil.getProcessInfo() == null) {
				KSPromptDialog.showErrorShort(getShell(), KSUtil.getPromptingString(Messages.mails_error, title));
			}
			else{
				// The skin comes from config key "skin13" and falls back to "ksDefault" when
				// empty; the blog title always overrides it with "_ks".
				String skin = myDao.getStringConfigValue("skin13");
				if(KSUtil.isEmpty(skin)){
					skin = "ksDefault";//默认皮肤
				}
				String pid = KSUtil.getString(ProcessUtil.getPid());
				String host = null;
				// The microblog uses the weibo_queryurl host, and the other three known titles use
				// blog_queryurl. Any other title leaves host null, and ProcessBuilder.start throws
				// NullPointerException on a null argument, which ends in the Throwable handler.
				if(Messages.function_mblog.equals(title)){
					host = Httptools.getBlogHost("weibo_queryurl");
				}else if(Messages.spiteclick.equals(title)){
					host = Httptools.getBlogHost("blog_queryurl");
				}else if(Messages.function_blog.equals(title)){
					host = Httptools.getBlogHost("blog_queryurl");
					skin = "_ks";
				}else if(Messages.function_bbs.equals(title)){
					host = Httptools.getBlogHost("blog_queryurl");
				}
				PrintInfoUtil.print("  "+appPath + "  " + pid + "blogHost: " + host);
				List<String> j = new ArrayList<String>();
				j.add(appPath);
				j.add(pid);
				j.add(skin);
				j.add(host);
				ProcessBuilder builder = new ProcessBuilder(j);
				process  = builder.start();
				// All three pipes are closed at once because this process never talks to the
				// child; the child keeps running on its own.
				process.getErrorStream().close();
				process.getInputStream().close();
				process.getOutputStream().close();
			}
		}catch (IllegalThreadStateException e) {
		}catch (IOException e) {
			// An IOException, such as a missing executable, shows a message only for the
			// anti-click tool; other titles fail silently and return null.
			if (Messages.spiteclick.equals(title)) {
				KSPromptDialog.showErrorShort(getShell(), Messages.sf_ioexception);
			}
		}catch (Throwable e) {
			PrintInfoUtil.print(title,e);
			KSPromptDialog.showExceptionDefault(getShell(), e);
		}
		return process;
	}

	public void checkAndUpdate(Composite composite, OnlineCsVersionForm bean,String updateExe) {
					// Passes a null userName so that launchUpdater falls back to the blog host for
					// its last argument.
					launchUpdater(composite, bean, updateExe, null);
	}
	public void launchUpdater(Composite composite, OnlineCsVersionForm bean,String updateExe,String userName) {
		// Resets the flag first so a stale true from an earlier run can never make
		// launchOnlineProcess store a version.
		updaterStarted = false;
		String platformLink = bean.getInstallLink();
		String appUpdateLink = bean.getUpdateLink();
		String appUpdateExeLink = bean.getUpdateExeLink();
		PrintInfoUtil.print("-----------------updateLink: " + appUpdateLink + " updateExeLink:  " + appUpdateExeLink);
		// The update link falls back to the exe update link; for example, an empty updateLink with
		// a non-empty updateExeLink uses the latter.
		if (KSUtil.isEmpty(appUpdateLink)) {
			appUpdateLink = bean.getUpdateExeLink();
		}
		if (KSUtil.isEmpty(appUpdateLink)) {
			// With no link at all, the user is asked whether to open the install link in the
			// browser; updaterStarted stays false in this path.
			KSConfirmDialog prompt = new KSConfirmDialog(composite.getShell(), Messages.mailsend, Messages.vipsions_update);
 			prompt.open();
			if (prompt.isConfirmed()) {
				SWTUtil.programLaunchByIE(platformLink);
			}
		} else {
			Boolean ifUpdateAll = bean.getIfUpdateAll();
			PrintInfoUtil.print("-----------------updateLink: " + appUpdateLink + " updateExeLink:  " + appUpdateExeLink);
			String appPath =FileUtil.getAppPath() + "\\OnlineUpdate01.exe";
			PrintInfoUtil.print("-----------------appPath: " + appPath);
			String pid = KSUtil.getString(ProcessUtil.getPid());
			String blogHost = userName;
			if(blogHost == null){
				blogHost = Httptools.getBlogHost("blog_queryurl");
			}
			// OnlineUpdate01.exe reads its arguments by position, so this order must be kept:
			// update link, install link, update-all flag ("false" when null), the literal "end/>",
			// target exe path, pid, "_ks" and host. A non-null userName takes the host's place.
			List<String> j = new ArrayList<String>();
			j.add(appPath);
			j.add(appUpdateLink);
			j.add(platformLink);
			j.add(ifUpdateAll != null ? ifUpdateAll.toString(): "false");
			j.add("end/>");
			j.add(updateExe);
			j.add(pid);
			j.add("_ks");
			j.add(blogHost);
			ProcessBuilder jb = new ProcessBuilder(j);
			try {
				Process updater = jb.start();
				// The flag is set only after start succeeds; an IOException leaves it false and is
				// only logged.
				updaterStarted = true;
				updater.getErrorStream().close();
				updater.getInputStream().close();
				updater.getOutputStream().close();
			} catch (IOException e) {
				PrintInfoUtil.print("博客更新", e);
			}
		}
	}
	
	
	//绘制提示信息
	private void addPromptPainter(){
		// Paints in the top band left free by the FillLayout margin: the center bar image at 0,0,
		// the prompt icon at x=10 and vertically centered, then the text 5 px after the icon and 3
		// px lower. Example: a 30 px bar and a 16 px icon give subheight (30-16)/2 = 7. The text
		// is drawn transparent and each paint logs a line.
		this.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc= e.gc;
				int dx = 10;//x坐标
				gc.setFont(swtResources.getFont(FontResources.f9, 0));
				Image image = swtResources.getImage(R.base_promptGif);
				Image back = swtResources.getImage(SKINR.mainImg_centerBar);
				
				int subheight = (back.getBounds().height - image.getBounds().height)/2;
				gc.drawImage(back, 0, 0);
				gc.drawImage(image,dx,subheight);
				PrintInfoUtil.print("=请选择您想要使用的功能    ");
				gc.drawText(Messages.base_prompt + "：" + Messages.functionunibitti,dx + image.getBounds().width + 5,subheight + 3, true);
			}
		});
	}
	
	protected Composite createSectionHeader(Composite body,String name){
		// Builds a header row holding a bold section title followed by an image label, indented 25
		// px; callers place the section's tile composite right after it in body.
		Composite heardComposite = new Composite(body, SWT.NONE);
		GridLayout gridLayout = frameUtil.createGridLayout(2);
		gridLayout.marginLeft = 25;
		gridLayout.marginTop = 1;
		heardComposite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		heardComposite.setLayoutData(gridData);
		projectGuiUtil.createLabel(heardComposite, SWT.NONE, name).setFont(swtResources.getBoldFont(FontResources.f10));
		projectGuiUtil.createLabel(heardComposite, R.code_photoplace);
		return heardComposite;
	}
	
	@Override
	public void refreshSkin() {
		// Redrawing is enough for a skin change, because the prompt painter looks up its images
		// from swtResources on every paint.
		this.redraw();
	}
	
	
	/**
	 * Tile showing an icon with its label centered below. The tile is half as wide as the
	 * widget_funcitonBack image, whose two halves are the background frames for its states.
	 */
	private class BarItem extends Composite{
		/**
		 * Frame index into the back image: 0 for hover or after a click, 1 while pressed, and 3
		 * for no background drawn.
		 */
		private int hoverState = 3;
		public BarItem(Composite parent, final String label,final String imageKey) {
			super(parent, SWT.DOUBLE_BUFFERED);
			initItem(parent, label, imageKey);
		}
		
		private void initItem(Composite parent,final String label, final String imageKey) {
			
			
			final Image back = swtResources.getImage(R.widget_funcitonBack);
			final int itemWidth = back.getBounds().width / 2;
			final int itemHeight = back.getBounds().height;
			final BarItem item = this;
			// RowData fixes each tile's size to one frame of the back image; for example, a 160x90
			// image gives 80x90 tiles.
			this.setLayoutData(new RowData(itemWidth,itemHeight));
			final Rectangle rectangle = new Rectangle(0, 0,itemWidth,itemHeight);
			this.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					GC gc = e.gc;
					
					int xPosition = 0,yPosistion = 5;
					// Horizontal offset for the icon; for example, with itemWidth 80 it is
					// (80-55)/2 = 12.
					int dx = (itemWidth -55) / 2;
					
					if(hoverState != 3)
						gc.drawImage(back,itemWidth * hoverState,0,itemWidth,itemHeight,0,0,itemWidth,itemHeight);
					
					// The returned rectangle's height places the label just below the icon; the
					// label is centered by (itemWidth - textWidth)/2.
					Rectangle r = swtResources.drawImage(gc,new Rectangle(dx,yPosistion,0,0),imageKey);
					gc.setFont(swtResources.getFont(FontResources.f9, 0));
					Point pt = gc.textExtent(label);
					xPosition = (itemWidth - pt.x) / 2;
					Color def = gc.getForeground();
					gc.setForeground(swtResources.getColor(R.color_black03));
					gc.drawString(label,xPosition,yPosistion + r.height,true);
					// Restores the original foreground so that later drawing with this GC is not
					// affected by the label color.
					gc.setForeground(def);
				}
				
			});
			
			this.addMouseListener(new MouseClickListener() {
				@Override
				public void mouseClick(MouseEvent e) {
					// The click returns the tile to the hover frame, then dispatches the label, so
					// the label must equal one of the Messages strings checked in handleMenuClick.
					hoverState = 0;
					item.redraw();
					handleMenuClick(label);
					
				}
				@Override
				public void mouseDown(MouseEvent e) {
					// Pressing shows frame 1 until the click or exit handler changes it.
					hoverState = 1;
					item.redraw();
				}
			});
			
			this.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					hoverState = 0;
					item.redraw();
				}

				@Override
				public void mouseExit(MouseEvent e) {
					// Leaving the tile clears the background frame.
					hoverState = 3;
					item.redraw();
				}

				@Override
				public void mouseHover(MouseEvent e) {
					
				}
			});
			
			this.addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent e) {
					Point point = new Point(e.x,e.y);
					// Pointer moves reported outside the tile's own bounds clear the highlight;
					// this covers moves while a button is held after pressing inside the tile.
					if(rectangle != null && !rectangle.contains(point)){
						hoverState = 3;
						item.redraw();
					}
				}
			});
		}
	}
}
