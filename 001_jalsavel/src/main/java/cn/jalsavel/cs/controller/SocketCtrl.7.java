package cn.jalsavel.cs.controller;
import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.GsonUtils;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBMessageStatusImpl;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.utils.StringUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForChangeForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoSubForm;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 *	接收消息   socket 控制类
 *	接受消息后，根据消息类型，发送数据，插入到表中，刷新界面
 */
public class SocketCtrl extends SocketPantCtrl {
	private void refreshRecentVisitor(final Long recId) {
		new Job("ksRecentmsgShowVisitor"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					if(localMemoryService.findVisitorInfo(recId)!=null){
						KSDialogList ksDialogList = mainFrame.getKsDialogList();
						KSRecentContact kSRecentContact = ksDialogList.getRecentContact();
						String recentstatus = ResourceInterface.myDao.getStringConfigValue(PcConstant.RECENTSTATUS);
						// The recent list is filtered only while the visitor is still in memory
						// and the configured recent status contains VISITRNUM or VISITRNONUM.
						if(kSRecentContact!=null&&(recentstatus.contains(PcConstant.RECENTKEY.VISITRNUM.name())
								||recentstatus.contains(PcConstant.RECENTKEY.VISITRNONUM.name()))){
							kSRecentContact.filterContacts(new Long[]{recId,0l},null,ksDialogList.getCurrentView());
						}
					}
				}catch(Exception e){
					PrintInfoUtil.print("最近联系人访客有消息筛选 recId: " +recId, e);
				}
				return Status.OK_STATUS;
			}						
		}.schedule();
	}
	
	/**
	 * 收到同事的消息（情景一-同事实时发送的消息）
	 */
	public void receiveColleagueMessage(MessageBean messageBean) {
		dispatchColleagueMessage(messageBean, false);
	}
	
	/**
	 * 收到同事的消息（情景二-支持同事离线在线消息统一）
	 */
	public void dispatchColleagueMessage(MessageBean messageBean, final boolean isBroadcast) {
		handleColleagueMessage(messageBean, isBroadcast, 2);
	}
	
	public void handleColleagueMessage(MessageBean messageBean, final boolean isBroadcast, final int sendType) {
		final MessageBean _msg = messageBean;

		// The unread entry is added on the calling thread before the job is scheduled, so it
		// exists even if the job runs late or fails.
		KSVisistorCtrl.getInstance().addUnreadMessage(NumberUtils.object2Long(_msg.getReceiverIds()), _msg);

		new Job("recMessageColleagueToVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					int _mesageType = sendType;
					//获取到访客id
					Long _visitorId = NumberUtils.object2Long(_msg.getReceiverIds());

					if (null != _visitorId && isBroadcast) {
						//组装广播的消息得到内存中维护的访客信息
						if(_msg.getSenderId() == null){
							TdVisitorInfoForm _visitorForm = localMemoryService.getVisitor(_visitorId);
							if (_visitorForm != null) {
								_visitorForm.getBaseCurCsId();
							}
						}
					}

					//内存中没有该访客时重新加载
					if (localMemoryService.getVisitor(_visitorId) == null) {
						getLastVListInfo(_visitorId);
					}

					// Send type 110 or message type 814 forces type 2 for the record and view and
					// leaves the in-memory message state untouched; every other case stores
					// sendType as the state.
					if (sendType == 110 || 814 == _msg.getMsgType()) {
						_mesageType = 2;
					} else {
						localMemoryService.updateMessageState(_visitorId,NumberUtils.object2Integer(_msg.getSenderId()),_mesageType );
					}
					
					//拼装网页图片重新加载代码
					String _content = KSUtil.getString(_msg.getMsgContent());
					//判断消息内容是否有图片
					if (Pattern.compile("(?ims)(<img[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)").matcher(_content).find()) {
						//尚未添加过重新加载代码
						if (!_content.contains("imgRefreshSize(this)")) {
							// Content with a playVoice click handler is skipped and keeps its img
							// tags unchanged.
							if (!_content.contains("onclick=\"playVoice")) {
								//正则替换调用网络图片标签
								_content = _content.replaceAll("(?ims)(<img)([^<>]*?)(>)", "$1$2 border=\"0\" onload=\"imgRefreshSize(this);\"onerror=\"reloadImg(this);\" $3 ");
								_msg.setMsgContent(_content);
							}
						}
					}
					
					// Filtering comes after the image rewrite and before the record is built, so
					// the record and the chat view both get the message as filterMessage leaves
					// it.
					SocketPantCtrl.filterMessage(_msg);
					
					//生成消息记录
					buildDialogRecord(_msg, _mesageType);
					//显示消息框
					chatCtrl.getChatView().showMessage(_msg, _mesageType);
				} catch (Exception e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条客服发给访客的消息！" , e);
				}
				// Errors are only logged; the job always reports OK.
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/** 
	 * @Method: receiveVisitorTrack 
	 * @Description: 访客轨迹
	 * @param messageBean 消息bean
	 */ 
	public void receiveVisitorTrack(final MessageBean messageBean) {
		long time = System.currentTimeMillis();
		new Job("recMessageVisitorTrak") {
			@SuppressWarnings("unchecked")
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A List carries dialog records, stored one by one with null entries skipped,
					// then their message statuses; any other content is a single track entry shown
					// in chat.
					if (messageBean.getMsgContent() instanceof List) {
						List<TdDialogRecordForm> _listForm = (List<TdDialogRecordForm>)messageBean.getMsgContent();
						for (TdDialogRecordForm _tdDialogRecordForm : _listForm) {
							if(_tdDialogRecordForm == null) continue;
							localDBService.saveDialogRecord(_tdDialogRecordForm);
						}
						
						LocalDBMessageStatusImpl.getInstance().saveMessageStatus(_listForm);
					} else {
						//保存访客轨迹
						saveTrackRecord(messageBean);
						//把消息显示在聊天框
						chatCtrl.getChatView().showTrackMessage(messageBean);
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("socket收到消息 - 新到访客轨迹！", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
		if(KS.isconoleShow){
			// The elapsed time covers only creating and scheduling the job; its body runs later on
			// a job thread.
			long a = System.currentTimeMillis() - time;
			if(a > 1){
				StringBuffer sb = new StringBuffer();
				sb.append("socket收到消息 - 新到访客轨迹").append("L ==> ").append(" senderId: ").append(messageBean.getSenderId()).append("  处理时间 ").append(a );
				String _tmp = sb.toString();
				System.out.println(_tmp);
				PrintInfoUtil.print(_tmp);
			}
		}
		
	}
	
	/**
	 * 收到系统消息
	 */
	public void receiveSystemMessage(MessageBean messageBean) {
		final MessageBean _msg = messageBean;
		new Job("recMessageSystem"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try{
					saveAgentRecord(_msg);
					
					Integer _cusId = KSUtil.getInteger(_msg.getSenderId());
					Long _visitorId = NumberUtils.object2Long(_msg.getReceiverIds());
					
					// System messages always record state 3 for the sender.
					localMemoryService.updateMessageState(_visitorId, _cusId, 3);
					
					chatCtrl.getChatView().showSystemMessage(_msg);
					
					
					TdVisitorInfoForm _visitor = localMemoryService.findVisitor(_visitorId, false);
					
					PrintInfoUtil.print("触发访客信息变更----===========================");
					
					//当从内存中查询到访客为null时，需要重新加载该访客
					if(_visitor == null){
						// A visitor missing from memory is downloaded again instead of updated.
						downloadDialogList(true,String.valueOf(_visitorId));
					}else if (KSUtil.getString(_msg.getMsgContent()).contains("msg_content_quickapp")){
						if(_visitor.getThreeSource()==null){
							 _visitor.setThreeSource(18); //快应用来源
							 mainFrame.getKsDialogList().updateVisitorInfo(_visitor);
						}
					}

				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 新到一条系统消息！ 界面显示", e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	

	/**
	 * 收到访客文件
	 */
	public void receiveVisitorFile(MessageBean messageBean) {
		final MessageBean _msg = messageBean;
		new Job("recMessageVisitorFile"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					//修改发送人
					Long _visitorId = KSUtil.getLong(((String[])_msg.getReceiverIds())[0]);
					Integer _cusId = getCustomerId();
					_msg.setSenderId(_cusId);
					_msg.setSenderName(getNickName());
					_msg.setReceiverIds(_visitorId + "");
					
					//修改对话状态
					BaseVisitorInfoForm _visitor = localMemoryService.getVisitor(_visitorId);
					if(_visitor == null){
						_visitor = getLastVListInfo(_visitorId);
					}
					//判断访客对话状态
					int _mesgeType = 2;
					if (_visitor!=null) {
						Integer baseCurStatus = _visitor.getBaseCurStatus();
						// A visitor with no status, or status 5 or 6, gets message type 9; a
						// visitor that cannot be found keeps type 2.
						if(baseCurStatus == null || NumberUtils.isEqualsInt(baseCurStatus, 5) || NumberUtils.isEqualsInt(baseCurStatus, 6) ){
							_mesgeType = 9;
						}
					}
					localMemoryService.updateMessageState(_visitorId, _cusId, _mesgeType);

					buildDialogRecord(_msg,_mesgeType);
					
					//把消息显示在聊天框
					chatCtrl.getChatView().showFileMessage(_msg, _mesgeType);
					
				} catch (Exception e) {
					PrintInfoUtil.print("socket收到消息 - 新到一条系统消息！" , e);
				}
				return Status.OK_STATUS;
			}
		}.schedule();
		
	}
	
	/**
	 * 访客昵称变更
	 */
	public void changeVisitorName(MessageBean messageBean) {
		final MessageBean _msg = messageBean;
		// Runs on the SWT UI thread because it updates list and view widgets directly.
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					TdVisitorInfoSubForm _msgVisitor = (TdVisitorInfoSubForm)_msg.getMsgContent();
					Long _recId = _msgVisitor.getRecId();
					// Without a record id nothing can be located, so the message is dropped.
					if(_recId == null) return;
					
					//获取访客昵称
					String _visitorName = _msgVisitor.getVisitorName();
					//获取标签
					Integer _cusTypeId = _msgVisitor.getCusTypeId();
					
					Long _vipId = _msgVisitor.getVipId();
					
					//从缓存中获取访客
					TdVisitorInfoForm _visitorForm = localMemoryService.findVisitor(_recId, false);
					String _visitorId = null;
					
					String _visitorName2 = localMemoryService.formatVisitorName(_visitorName);
					
					if(_visitorForm != null){

						//修改访客昵称
						if (KSUtil.isNotEmpty(_visitorName2)) {
							//判断是否为本机ip
							String _visitorIp = _visitorForm.getSourceIp();
							// When the visitor's source IP equals the local IP, the shown name
							// gets the base_nin suffix in brackets.
							if (KSUtil.isNotEmpty(_visitorIp) && _visitorIp.equals(localMemoryService.getLocalIp())) {
								_visitorName2 += "["+Messages.base_nin+"]";
							}
							
							_visitorForm.setVisitorName(_visitorName2);

						}
						//修改标签类型
						_visitorForm.setCusTypeId(_cusTypeId);
						//修改标签
						_visitorForm.setCusTypeTag(KSUtil.getString(_msgVisitor.getCusTypeTag()));
						
						//修改描述
						if(_msgVisitor.getInfo() != null){
							_visitorForm.setInfo(_msgVisitor.getInfo());

						}
						if(_vipId != null){
							_visitorForm.setVipId(_vipId);
						}
						
						_visitorId = _visitorForm.getBaseVisitorId();
						
					}
					
					KSDialogList ksDialogList = mainFrame.getKsDialogList();
					
					// The list refresh and tag update run even when the visitor is not in memory;
					// the rename then passes a null visitor id.
					ksDialogList.refreshVisitorViews(_recId);
					ksDialogList.setCusType(_recId, _cusTypeId);
					if(KSUtil.isNotEmpty(_visitorName2)){
						ksDialogList.renameVisitor(_visitorId,_recId, _visitorName2);
					}
					
					// The detail view is refreshed only when the changed visitor is the one open
					// in the chat view.
					if(_visitorForm != null && NumberUtils.isEqualsLong(chatCtrl.getChatView().getCurrentRecId(), _recId)){
						String _info = "socket收到消息 - 修改访客名称";
						chatCtrl.getVisitorInfoView().refreshVisitor(_visitorForm, _visitorForm.getVisitorId(), _visitorForm.getRecId(), _info);
					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 修改访客名称！" , e);
				}
			}
		});
	}
	

	/**
	 * 访客信息变更
	 */
	public void changeVisitorInfo(MessageBean messageBean) {
		final MessageBean _msg = messageBean;
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				try{
					Object object = _msg.getMsgContent();
					if(object == null || !(object instanceof TdVisitorInfoForChangeForm)){
						return;
					}
					TdVisitorInfoForChangeForm _msgVisitor = (TdVisitorInfoForChangeForm)_msg.getMsgContent();
					Long recId = _msgVisitor.getRecId();
					// Without recId the visitor id is used to look it up; if neither gives an id,
					// the message is dropped.
					if(recId == null){
						String visitorId = _msgVisitor.getVisitorId();
						if(visitorId != null){
							recId = localMemoryService.getRecIdByVisitorId(visitorId);
						}
					}
					if(recId == null){
						return;
					}
					//获取访客昵称
					String visitorName = _msgVisitor.getVisitorName();
					//获取标签
					Integer cusTypeId = _msgVisitor.getCusTypeId();
					String maliciousStyle = _msgVisitor.getMaliciousStyle();
					//从缓存中获取访客
					TdVisitorInfoForm _visitorForm = localMemoryService.findVisitor(recId, false);
					Long dialogClassification = null;
					
					if(_visitorForm != null){
						String _sourceIp = _msgVisitor.getSourceIp();
						if(KSUtil.isNotEmpty(_sourceIp)){
							_visitorForm.setSourceIp(_sourceIp);
						}
						String sourceProvince = _msgVisitor.getSourceProvince();
						if(KSUtil.isNotEmpty(sourceProvince)){
							_visitorForm.setSourceProvince(sourceProvince);

							String languageType = _msg.getLanguageType();
							//对于是腾讯定位的 保存消息成历史消息记录
							
							if(String.valueOf(1).equals(languageType)){
								final MessageBean msg = new MessageBean();
								
								msg.setSendTime(_msg.getSendTime());
								msg.setSiteId(_visitorForm.getSiteId());
								msg.setSenderId(recId);
								msg.setReceiverIds(recId);
								msg.setMsgContent(KSUtil.getPromptingString("腾讯位置服务修正定位：{0}", sourceProvince));
								//异步执行
								new Job("savetencenposit") {
									@Override
									protected IStatus run(IProgressMonitor monitor) {
										//保存消息，并且显示在界面上
										saveMessageWithStatus(msg, 3);
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												chatCtrl.getChatView().showSystemMessage(msg);
											}
										});
										return Status.OK_STATUS;
									}
								}.schedule();
							}	
						}
						//修改访客昵称
						if(KSUtil.isNotEmpty(visitorName)){
							
							// The name is passed through getLinkman and the visitor stored again;
							// visitorName is then reread so the list shows the stored form.
							_visitorForm.setBaseVisitorName(getLinkman(visitorName));
							
							localMemoryService.updateVisitor(_visitorForm);
							visitorName = _visitorForm.getBaseVisitorName();
						}
						//修改标签
						if(cusTypeId != null){
							_visitorForm.setCusTypeId(cusTypeId);
						}
						//修改标签颜色
						if(_msgVisitor.getCusTypeTag() != null){
							_visitorForm.setCusTypeTag(KSUtil.getString(_msgVisitor.getCusTypeTag()));
						}
						
						//修改访客来源类型
						if(_msgVisitor.getSourceType() != null){
							_visitorForm.setSourceType(_msgVisitor.getSourceType());
						}
						//设置访客的wx 和 公众号
						if(_msgVisitor.getWxId() != null&&_msgVisitor.getAccountId() != null){
							_visitorForm.setWxId(_msgVisitor.getWxId());
							_visitorForm.setAccountId(_msgVisitor.getAccountId());
						}
						//修改机器人
						if(_msgVisitor.getRobotId() != null){
							_visitorForm.setRobotId(_msgVisitor.getRobotId());
						}
						//修改是否有联系方式
						if(_msgVisitor.getHasContact() != null){
							_visitorForm.setHasContact(_msgVisitor.getHasContact());
						}
						//修改点评标签
						if(_msgVisitor.getReviseRemark() != null){
							_visitorForm.setReviseRemark(_msgVisitor.getReviseRemark());
						}
						//修改ip信息
						if(_msgVisitor.getSourceIpInfo() != null){
							_visitorForm.setSourceIpInfo(_msgVisitor.getSourceIpInfo());
						}
						//修改来源域名
						if(KSUtil.isNotEmpty(_msgVisitor.getSourceDomain())){
							_visitorForm.setSourceDomain(_msgVisitor.getSourceDomain());
						}
						//修改来源URL
						if(KSUtil.isNotEmpty(_msgVisitor.getSourceUrl())){
							_visitorForm.setSourceUrl(_msgVisitor.getSourceUrl());
						}
						if(KSUtil.isNotEmpty(maliciousStyle)){
							_visitorForm.setMaliciousStyle(maliciousStyle);
						}
						//关键字
						if(KSUtil.isNotEmpty(_msgVisitor.getKeyword())){
							_visitorForm.setKeyword(_msgVisitor.getKeyword());
						}
						//搜索引擎
						if(KSUtil.isNotEmpty(_msgVisitor.getSearchEngine())){
							_visitorForm.setSearchEngine(_msgVisitor.getSearchEngine());
						}
						//价格级别
						if(KSUtil.isNotEmpty(_msgVisitor.getPriceLevel())){
							_visitorForm.setPriceLevel(_msgVisitor.getPriceLevel());
						}
						// IfKeyword can only be set to true here; a false or null value never
						// clears it.
						if(BooleanUtils.isTrue(_msgVisitor.getIfKeyword())){
							_visitorForm.setIfKeyword(_msgVisitor.getIfKeyword());
						}
						//搜索关键词
						if(KSUtil.isNotEmpty(_msgVisitor.getSourceText())){
							_visitorForm.setSourceText(_msgVisitor.getSourceText());
						}
						
						//访客描述
						if(KSUtil.isNotEmpty(_msgVisitor.getInfo())){
							String info = _visitorForm.getInfo();
							// A new description is appended after a </br> separator unless the
							// stored text already contains it; an empty stored text is replaced.
							// Example: stored "A", incoming "B" gives "A</br>B"; incoming "A"
							// again leaves "A".
							if(KSUtil.isNotEmpty(info) && !info.contains(_msgVisitor.getInfo())){
								_visitorForm.setInfo(info+"</br>"+_msgVisitor.getInfo());
							}else if(KSUtil.isEmpty(info)){
								_visitorForm.setInfo(_msgVisitor.getInfo());
							}							
						}
						
						//自定义字段
						if(KSUtil.isNotEmpty(_msgVisitor.getVisitorCustomField())){
							_visitorForm.setVisitorCustomField(_msgVisitor.getVisitorCustomField());
						}
						
						//修改竞价词
						String bidWord = _msgVisitor.getBidWord();
						if(KSUtil.isNotEmpty(bidWord)){
							_visitorForm.setBidWord(bidWord);
						}
						
						//AI自动摘要
						String dialogSummary = _msgVisitor.getDialogSummary();
						// Summary, classification and keyword dialog accept empty values; only
						// null leaves the stored value unchanged.
						if(dialogSummary != null){
							_visitorForm.setDialogSummary(dialogSummary);
						}
						//AI自动分类
						dialogClassification = _msgVisitor.getDialogClassification();
						if(dialogClassification != null){
							_visitorForm.setDialogClassification(dialogClassification);
						}
						String keywordDialog = _msgVisitor.getKeywordDialog();
						if(keywordDialog != null){
							_visitorForm.setKeywordDialog(keywordDialog);
						}
						//分词关键字内容
						String keywordAll = _msgVisitor.getKeywordAll();
						// A non-empty keyword list also records the time it arrived.
						if(KSUtil.isNotEmpty(keywordAll)){
							_visitorForm.setKeywordAll(keywordAll);
							Date date = new Date();
							saveKeywordTime(_visitorForm, date);
						}
					}
					
					if(_visitorForm != null){
						KSDialogList ksDialogList = mainFrame.getKsDialogList();
						
						String _visitorId = _visitorForm.getVisitorId();
						if(KSUtil.isNotEmpty(maliciousStyle)){
							ksDialogList.refreshVisitorViews(recId);
							// Malicious style -1, 2 or -2 also selects the visitor in the list;
							// any other non-empty value only refreshes its views.
							if("-1".equals(maliciousStyle) || "2".equals(maliciousStyle) || "-2".equals(maliciousStyle)){
								ksDialogList.setSelectedVisitor(_visitorForm.getRecId());
							}
						}						
						if(KSUtil.isNotEmpty(visitorName)){
							ksDialogList.renameVisitor(_visitorId, recId,visitorName);
						}
						if(cusTypeId != null){
							ksDialogList.setCusType(recId, cusTypeId);
						}
						// dialogClassification stays null when the visitor is not in memory, so
						// the recent contact selection is only restored after a classification was
						// applied.
						if(dialogClassification != null){
							KSRecentContact kSRecentContact = ksDialogList.getRecentContact();
							if(kSRecentContact != null)
							kSRecentContact.restoreSelection();//调用刷新
						}
						
						//解析自定义字段
						String visitorCustomField = _visitorForm.getVisitorCustomField();
						// A custom field that fails to parse as JSON is logged and skipped, so the
						// list update below still runs.
						if (!StringUtils.isEmpty(visitorCustomField)) {
							try {
								_visitorForm.setVisitorCustomFieldMap(GsonUtils
										.gsonToMaps(visitorCustomField));
							} catch (Exception e) {
								PrintInfoUtil.print("【recChangeVisitorInfo】json 解析失败" + visitorCustomField, e);
							}
						}
						
						ksDialogList.updateVisitorInfo(_visitorForm);
					}
				}catch(Exception e){
					PrintInfoUtil.print("socket收到消息 - 修改访客信息(来源等)！" , e);
				}
			}
		});
	}
	
	/**
	 * 关闭会话
	 */
	public void closeDialog(Long recId) {
		if(recId == null) return;
		Set<Long> _sets = new HashSet<Long>();
		_sets.add(recId);
		mainFrame.getKsDialogList().removeVisitorLocal(recId, true);
	}
	

	@SuppressWarnings("unchecked")
	public void closeDialogsByIp(String ip) {
		if(ip == null) return;
		List<TdVisitorInfoForm> visitors = localMemoryService.getVisitorList();
		Set<Long> _sets = new HashSet<Long>();
		for (TdVisitorInfoForm _visitor : visitors) {
			// The given ip is matched with ipStarMatch; matching record ids are collected first
			// and removed in a second pass, outside the iteration over the visitor list.
			if(StringUtils.ipStarMatch(ip, _visitor.getSourceIp())){
				_sets.add(_visitor.getRecId());
			}
		}
		for (Long _recId : _sets) {
			mainFrame.getKsDialogList().removeVisitorLocal(_recId, true);
		}
	}
	
	/**
	 * 处理访客【手动屏蔽】
	 */
	@SuppressWarnings("unchecked")
	public void handleVisitorShield(Object object) {
		try {
			
			JSONObject obj = JSONObject.fromObject(object);
			
			//手动屏蔽的访客
			JSONArray recIds = (JSONArray) obj.get("recIds");
			
			// Each id is removed from memory, local storage and the list view; ids that do not
			// convert to a number are skipped.
			if(recIds != null && !recIds.isEmpty()){
				for (Object recObj : recIds) {
					Long _recId = NumberUtils.object2Long(recObj);
					if(_recId != null){
						//从内存中删除该访客
						localMemoryService.removeVisitor(_recId);
						//从本地存储删除该访客
						localMicroIml.deleteVisitor(_recId);
						//从界面删除该访客
						mainFrame.getKsDialogList().removeVisitorLocal(_recId, true);
					}
				}
			}
			
			//自定义屏蔽的访客规则
			ShieldRule shieldRule = ShieldRule.parseRule(KSUtil.getString(obj.get("shieldRule")));
			// With no rule parsed, only the explicit ids above are removed.
			if(shieldRule != null){
				//本地存储的访客列表
				List<TdVisitorInfoForm> _visitors = localMemoryService.getVisitorList();
				for (TdVisitorInfoForm _visitor : _visitors) {
					// Visitors are matched on resolution, user agent and source URL, then removed
					// the same three ways as the explicit ids.
					boolean hited = shieldRule.matches(_visitor.getResolution(), _visitor.getUserAgent(), _visitor.getSourceUrl());
					if(hited){
						Long _recId = _visitor.getBaseRecId();
						//从内存中删除该访客
						localMemoryService.removeVisitor(_recId);
						//从本地存储删除该访客
						localMicroIml.deleteVisitor(_recId);
						//从界面删除该访客
						mainFrame.getKsDialogList().removeVisitorLocal(_recId, true);
					}
				}
			}
			
		} catch (Exception e) {
			PrintInfoUtil.print("socket收到消息 - 访客自定义屏蔽", e);
		}
	}

}
