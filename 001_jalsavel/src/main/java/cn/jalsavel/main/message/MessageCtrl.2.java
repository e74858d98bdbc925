package cn.jalsavel.main.message;

import cn.jalsavel.cs.controller.KSVisistorCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSIssueLogUtil;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.from.KSMessageFrom;
import cn.jalsavel.frame.listener.IMessageEditor;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.socket.client.MainClient;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSStyleText;

/**
 * 消息控制器
 * 
 */
public class MessageCtrl extends MessagePantCtrl {

	// 1 时显示访客数据
	private int flitterMode = 1;

	/**
	 * refreshRecordView opens the record window whenever this is not 1.
	 */
	private int viewMode = 5;

	/**
	 * Drafts are keyed by recId. Only non-empty editor content is stored.
	 */
	private Map<Long, String> draftContents = new HashMap<Long, String>();

	/**
	 * 是否可以查看所有客服的接待历史
	 */
	private boolean hasOtherCsRecordPriv;

	/**
	 * Keyed by baseRecId. A non-empty entry suppresses further keyword recommendation for that
	 * visitor.
	 */
	private Map<Long, String> keywordMap = new ConcurrentHashMap<Long, String>();;

	/**
	 * 最后一次显示的接待消息
	 */
	private KSMessageFrom lastColleagueMessage;

	/**
	 * 最后一次跟踪消息
	 */
	private KSMessageFrom lastTrackFrom;

	/**
	 * 当前是否允许查看对话记录
	 */
	private boolean hasRecords = false;
	// 是否正在加载对话记录
	private boolean lastRecordLocked = false;
	// 尚未显示在对话记录中的最后一条记录
	private TdDialogRecordForm lastDialogRecord;

	/**
	 * Assigned inside the track job when the panel's content composite is a visitor track view.
	 */
	private KSMessageVisitorTrack trackView = null;

	// 最近一次保存草稿的 recId
	private Long pendingEditorRecId;

	/**
	 * 显示对话记录
	 */
	private void showVisitorRecords(final KSMessageRecordAbstract recordPanel,
			final TdVisitorInfoForm visitorInfo, final String sender, final Map<String, Object> extras,
			final List<TdDialogRecordForm> visitorRecordList) {
		PrintInfoUtil.print(" 显示主界面数据-访客对话记录: ");
		try {
			final KSMessageRecordAbstract recordView = messagePanel.getRecordView();
			if (recordView == null) {
				return;
			}
			Integer curCsId = myInfo().getBaseCustomerId();
			Integer curRecordStatus = visitorInfo.getCurStatus();

			this.hasRecords = false;
			// The privilege always allows viewing. Otherwise statuses 5 and 6 hide the history,
			// unless the loop below finds a record handled by the current customer service.
			if (hasOtherCsRecordPriv) {// 如果可以看所有的消息记录的权限
				this.hasRecords = true;
			} else {// 如果不能看所有的消息记录权限，那么如果访客是 未接入（已分配给其他客服） 的话，就不能看对话数据
				if (NumberUtils.isEqualsInt(curRecordStatus, 5) || NumberUtils.isEqualsInt(curRecordStatus, 6)) {
					this.hasRecords = false;
				} else {
					this.hasRecords = true;
				}
			}

			lastColleagueMessage = null;
			final List<String> localIdList = new ArrayList<String>();
			if (visitorRecordList != null) {
				final StringBuilder htmlBuffer = new StringBuilder();
				// 构造效果显示
				boolean skipNoSendedRecord = false;
				// Stays set until the UI runnable below has appended the history; its finally
				// block clears it, even when rendering fails.
				lastRecordLocked = true;
				KSIssueLogUtil.getInstance().print(
						"  showVisiterRecord recid1 : " + visitorInfo.getRecId());
				KSMessageFrom tempLastColleagueMessage = null;
				for (TdDialogRecordForm dialogRecordForm : visitorRecordList) {
					Integer recType = dialogRecordForm.getRecType();
					if (recType == null) {
						continue;
					}
					if (NumberUtils.isEqualsInt(recType, 1)) {
						dialogRecordForm.setSender(sender);
						// Only records of type 1 are matched against the pending record by
						// localId. A match means the history already contains it, so it must not
						// be appended a second time.
						if (lastDialogRecord != null
								&& NumberUtils.isEqualsLong(lastDialogRecord.getLocalId(),
										dialogRecordForm.getLocalId())) {
							// 已经加载了
							skipNoSendedRecord = true;
						}
					}

					KSMessageFrom currentColleagueMessage = new KSMessageFrom();
					currentColleagueMessage.setRecId(dialogRecordForm.getRecId());
					currentColleagueMessage.setSenderName(dialogRecordForm.getSender());
					currentColleagueMessage.setMsgContent(dialogRecordForm.getRecContent());
					currentColleagueMessage.setSiteId(visitorInfo.getSiteId());
					currentColleagueMessage.setSendTime(dialogRecordForm.getAddTime());
					currentColleagueMessage.setLocalId(dialogRecordForm.getLocalId());
					currentColleagueMessage.setRecType(dialogRecordForm.getRecType());
					// Duplicates are detected only against the last record that was kept. Two
					// equal records with another record between them are both shown.
					boolean isEqual = tempLastColleagueMessage != null
							&& tempLastColleagueMessage.compare(currentColleagueMessage);

					if (isEqual) {// 跟上一条信息重复的不显示
						KSIssueLogUtil.getInstance().print(
								" showVisiterRecord recid2 : " + dialogRecordForm.getRecId() + " : "
										+ dialogRecordForm.getLocalId() + " time: " + KSUtil.dateToTimestampString(currentColleagueMessage.getSendTime()));
						continue;
					} else {
						tempLastColleagueMessage = currentColleagueMessage;
					}
					// Only records that are actually shown contribute a localId. Records with a
					// null localId are skipped.
					if (dialogRecordForm.getLocalId() != null) {
						localIdList.add(KSUtil.getString(dialogRecordForm.getLocalId()));
					}
					// Without the privilege, any record handled by the current customer service
					// grants viewing, even for a visitor with status 5 or 6.
					if (curCsId.equals(dialogRecordForm.getCustomerId()) && !hasOtherCsRecordPriv) {
						hasRecords = true;
					}
					htmlBuffer.append(HtmlUtil.parseHtmlMessage2Div(dialogRecordForm,
							dialogRecordForm.getRecType()));
				}
				// A pending record that has not been sent yet is appended only if it belongs to
				// this visitor's recId and the loop did not already find it by localId. It is then
				// cleared, so it is shown once.
				if (!skipNoSendedRecord
						&& lastDialogRecord != null
						&& NumberUtils.isEqualsLong(lastDialogRecord.getRecId(),
								visitorInfo.getRecId())) {
					// 没加载 且 是相关recid
					htmlBuffer
							.append(HtmlUtil.parseHtmlMessage2Div(lastDialogRecord,
									lastDialogRecord.getRecType()));
					lastDialogRecord = null;
				}
				lastColleagueMessage = tempLastColleagueMessage;
				// Keywords are fetched only for statuses 1 and 4, and only while no keyword is
				// stored for the baseRecId. This keeps repeated displays from fetching them again.
				if ((NumberUtils.isEqualsInt(curRecordStatus, 1) || NumberUtils.isEqualsInt(curRecordStatus, 4))
						&& KSUtil.isEmpty(this.keywordMap.get(visitorInfo.getBaseRecId()))) {// 未接待
					// 获取关键字
					wordsToRecommend(verShell, visitorRecordList);
				}
				htmlBuffer.append("");
				// When viewing is not allowed, the built history is replaced by a notice. The
				// localIds collected above are still passed to appendMessage.
				if (!this.hasRecords) {
					htmlBuffer.setLength(0);
					htmlBuffer.append(HtmlUtil.getNoRecordHtml(Messages.base_othercsrecord));
				}
				PrintInfoUtil.print(" 显示主界面数据-访客对话记录222: " + htmlBuffer.toString());
				// 构造效果显示
				extras.put("record", htmlBuffer.toString());
			}
			final String localIds = KSUtil.list2String(localIdList);
			// All widget work is deferred to the SWT UI thread. The HTML and localIds are built
			// before it and captured as final values.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						KSIssueLogUtil.getInstance().print(
								" recid  showVisiterRecord 33 : " + visitorInfo.getRecId());
						recordView.clearMessageHistory2();
						Object[] lastDialogTip = (Object[]) extras.get("lastDialogTip");
						if (lastDialogTip != null) { // 显示最近一次对话时间和客服
							Long lastDialogCsId = (Long) lastDialogTip[0];
							Date lastDialogTime = (Date) lastDialogTip[1];
							// When viewing is not allowed, the last-dialog tip is shown with null
							// customer service and time.
							if (!hasRecords) {// 如果是不允许查看的 那么返回空
								lastDialogCsId = null;
								lastDialogTime = null;
							}
							recordView.showRecentDialog(lastDialogCsId, lastDialogTime);
						}
						// Display order is special info, previous customer service, the history,
						// then the malicious tip.
						StringBuffer htmlBuffer = new StringBuffer("");
						htmlBuffer.append(getSpecialInfoHtml(visitorInfo, visitorInfo
								.getBaseRecId()));// 在接收了历史会话消息后，再显示特殊信息
						if (extras.get("preCsName") != null && localMemoryService.isShowPreCs()) { // 显示前客服
							htmlBuffer.append("<div class=\"msg_remark\" style=\"margin-top:3px;margin-bottom:3px;\"><span class=\"remarkTitle\">[")
									.append(Messages.dialog_precs).append("]：</span><span style=\"color: #666;\">")
									.append(extras.get("preCsName"))
									.append("</span></div>");// 跟前客服对话记录
						}
						htmlBuffer.append(KSUtil.getString(extras.get("record")));
						if (NumberUtils.isEqualsInt(visitorInfo.getCurStatus(), 1)
								&& mainCtrl.getCsManager().isCurrentCs(visitorInfo.getBaseCurCsId())) { // 未接待才显示
							htmlBuffer.append(getMaliciousTipHtml(visitorInfo.getBaseRecId(),
									visitorInfo.getMaliciousStyle()));
						}
						// If nothing was built, nothing is appended and the view stays cleared.
						if (htmlBuffer.length() > 0) {
							KSIssueLogUtil.getInstance().print(
									" recid  showVisiterRecord 44 : " + visitorInfo.getRecId());
							recordView.appendMessage(htmlBuffer.toString(), localIds,
									visitorInfo.getRecId());
							KSIssueLogUtil.getInstance().print(
									" recid  showVisiterRecord 55 : " + visitorInfo.getRecId());
							if (KSUtil.isTrue(MainClient.getCsConfig().getMsgCTVTimeOutShowEnabled())) {
								recordView.executeScript("loadReSendIcon()");
							}
						}
					} catch (Exception e) {
						PrintInfoUtil.print("显示主界面数据-访客对话记录 2222", e);
					}finally{
						lastRecordLocked = false;
					}
				}
			});

		} catch (Throwable e) {
			PrintInfoUtil.print("显示主界面数据-访客对话记录", e);
		}
	}

	/**
	 * 异步加载访客跟踪消息
	 */
	private void showTrackMessages() {
		// Runs off the UI thread, so every widget update inside goes through Display.asyncExec.
		Job job = new Job("showTrackMessages") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 显示访客跟踪
					Composite composite = messagePanel.getContentComposite();
					if (composite instanceof KSMessageVisitorTrack) {
						trackView = (KSMessageVisitorTrack) composite;
					}
					if (null == currentRecId) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								trackView.clearTrack();
								trackView
										.appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
							}
						});
					} else if (flitterMode == 1) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								trackView.showEmptyState(true, true, true);
							}
						});
						TdVisitorInfoForm visitorInfo = localMemoryService.findVisitorInfo(currentRecId, false);
						if (visitorInfo != null) {
							// 查询临时对话记录
							KSVisistorCtrl.getInstance().queryTempRecordQuietly(
									visitorInfo.getVisitorId(), visitorInfo, new KsCommCommand() {
										public void doException(Throwable e) {
										}

										// When the quiet temp-record query completes, it schedules
										// a whole new showTrackMessages job, and that job renders
										// again.
										public void doCallback(Object value) {
											// 查询完成后重新显示
											showTrackMessages();
										}
									});
						}

						List<TdDialogRecordForm> visitorTrackList = localDBService.getTrackRecords(currentRecId);
						if (null != visitorTrackList && visitorTrackList.size() > 0) {

							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// Reset on every render, so duplicate detection starts fresh
									// for each pass over the list.
									lastTrackFrom = null;
									trackView.clearTrack();
									TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
									StringBuilder htmlBuffer = new StringBuilder();
									for (TdDialogRecordForm dialogRecordForm : visitorTrackList) {
										if (dialogRecordForm.getRecType() == null) {
											continue;
										}
										KSMessageFrom currentColleagueMessage = new KSMessageFrom();
										currentColleagueMessage.setRecId(dialogRecordForm.getRecId());
										currentColleagueMessage.setSenderName(dialogRecordForm.getSender());
										currentColleagueMessage
												.setMsgContent(dialogRecordForm.getRecContent());
										if (visitorInfo != null) {
											currentColleagueMessage.setSiteId(visitorInfo.getSiteId());
										}
										currentColleagueMessage.setSendTime(dialogRecordForm.getAddTime());
										if (lastTrackFrom != null) {
											boolean isEqual = lastTrackFrom.compare(currentColleagueMessage);
											PrintInfoUtil.print(" 访客访问轨迹: 2222 isEqual : " + isEqual);
											if (isEqual) {// 跟上一条信息重复的不显示
												continue;
											}
										}
										lastTrackFrom = currentColleagueMessage;
										htmlBuffer.append(HtmlUtil.parseHtmlMessage2Div(dialogRecordForm,
												dialogRecordForm.getRecType()));
									}
									htmlBuffer.append("");
									// The buffer is empty only when every track record had a null
									// recType.
									if (htmlBuffer.length() < 1) {
										trackView
												.appendTrack(HtmlUtil.getNoRecordHtml(Messages.base_norecord));
									} else {
										trackView.appendTrack(htmlBuffer.toString());
									}
								}
							});
						} else {
							// With no local track records, the track is queried for the visitor
							// taken from getLastVListInfo.
							BaseVisitorInfoForm baseVisitorInfo = getLastVListInfo(currentRecId);
							if (baseVisitorInfo instanceof TdVisitorInfoForm) {
								TdVisitorInfoForm vInfo = (TdVisitorInfoForm) baseVisitorInfo;
								queryVisitorTack(vInfo, new KsCommCommand() {
									public void doException(Throwable e) {
										trackView.clearTrack();
										trackView.appendTrack(HtmlUtil
												.getNoRecordHtml(Messages.base_norecord));
									}

									public void doCallback(Object value) {
										String visitorHtml = KSUtil.getString(value);
										if ("".equals(visitorHtml)) {
											trackView.appendTrack(HtmlUtil
													.getNoRecordHtml(Messages.base_norecord));
										} else {
											trackView.appendTrack(visitorHtml);
										}
									}
								});
							}
						}
					} else {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								trackView.clearTrack();
							}
						});
					}
				} catch (Exception ce) {
					PrintInfoUtil.print("显示主界面数据-访客访问轨迹", new ClientException(
							9600, ce));
				}
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}

	/**
	 * 显示访客信息
	 */
	public void showVisitorInfo() {
		try {
			final KSMessageVisitorInfo infoView = messagePanel.getVisitorInfo2();
			if (infoView == null) {
				PrintInfoUtil.print("显示主界面数据-访客信息 infoView 为空");
				return;
			}
			if (null == currentRecId) {
				infoView.clearPage();
				infoView.showHtmlContent(HtmlUtil.getNoRecordHtml(Messages.base_isnotvisitor));
			} else if (flitterMode == 1) {
				infoView.clearPageWithFlags(true, true, true);
				TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
				if (null == visitorInfo) {
					BaseVisitorInfoForm baseVisitorInfo = getLastVListInfo(currentRecId);
					if(baseVisitorInfo instanceof TdVisitorInfoForm){
						TdVisitorInfoForm vInfo = (TdVisitorInfoForm) baseVisitorInfo;
						// The loading image stays until queryInfo's callback renders the fetched
						// visitor info.
						infoView.showHtmlContent("<table style=\"width:100%;height:100%;text-align:center;vertical-align:middle;\"><tr><td><img src=\"file:///" + FileUtil.getAppPath() + "\\" + swtResources.getImagePath(R.base_loading) + "\" align=\"center\" style=\"border:0px;\"/></td></tr></table>");
						queryInfo(vInfo, vInfo.getVisitorId(),vInfo.getRecId(), new KsCommCommand() {
							public void doException(Throwable e) {
							}
							public void doCallback(Object value) {
								TdVisitorInfoForm vInfo = (TdVisitorInfoForm)value;
								infoView.renderVisitorInfo(vInfo);
							}
						});
					}
					PrintInfoUtil.print("显示主界面数据-访客信息为空 recId:" + currentRecId);
				} else {
					infoView.renderVisitorInfo(visitorInfo);
				}
			} else {
				infoView.clearPage();
			}
		} catch (Exception ce) {
			PrintInfoUtil.print("显示主界面数据-访客信息", new ClientException(
					9600, ce));
		}
	}

	/**
	 * 显示历史接待
	 */
	private void showHistoryInfo() {
		try {
			KSMessageVisitorHRecord hrecord = messagePanel.getVisitorRecord();
			if (null == currentRecId) {
				hrecord.refreshView(false, null);
			} else if (flitterMode == 1) {
				TdVisitorInfoForm visitorInfo = localMemoryService.getVisitorInfo(currentRecId);
				if (null == visitorInfo) {
					BaseVisitorInfoForm baseVisitorInfo = getLastVListInfo(currentRecId);
					if(baseVisitorInfo instanceof TdVisitorInfoForm){
						visitorInfo = (TdVisitorInfoForm)baseVisitorInfo;
					}
				} 
				hrecord.refreshView(true, visitorInfo);
			} else {
				hrecord.refreshView(false, null);
			}
		} catch (Exception ce) {
			PrintInfoUtil.print("显示主界面数据-历史信息", new ClientException(
					9600, ce));
		}
	}

	/**
	 * 显示公告地址
	 */
	public void updateNoticeUrl() {
		try {
			KSMessageNotice panelNotice = messagePanel.getNotice();
			if (panelNotice == null) {
				return;
			}

			// Falls back to the ks_notice2012 setting when the built-in notice URL is empty.
			String url = KS.KS_NOTICE2020;
			if(KSUtil.isEmpty(url)){
				url = Httptools.getString("ks_notice2012");
			}
			if (KSUtil.isNotEmpty(url)) {
				String skin13 = myDao.getBaseConfigValue("skin13");
				if (KSUtil.isNotEmpty(skin13)) {
					skin13 = SWTResourceManager.SKIN_NAME;
				}
				panelNotice.navigate(url + "?skin=" + skin13);
			}
		} catch (Exception ce) {
			PrintInfoUtil.print("显示主界面数据-历史信息", new ClientException(
					9600, ce));
		}

	}

	public void refreshRecordView() {
		// Only mode 1 skips opening the record window.
		if (viewMode != 1) {
			messagePanel.openWindow(KSMessageRecord.class);
		}
	}

	/**
	 * 保存访客聊天内容
	 */
	public void saveVisitorDraft(Long recId) {
		if (recId == null) {
			return;
		}

		// Remembers which recId was saved last. loadDraft consults it and then resets it to null.
		pendingEditorRecId = recId;
		getEditorContent(new KsCommCommand() {

			@Override
			public void doException(Throwable e) {


			}

			@Override
			public void doCallback(Object value) {
				try {
					String content = (String) value;
					// An empty editor does not overwrite an existing draft here, so an older draft
					// survives.
					if (KSUtil.isNotEmpty(content)) {
						draftContents.put(recId, content);
					}

					// After saving, the input is emptied. Which widget holds the input depends on
					// the enabled state.
					if (messagePanel.isEnabledState()) {
						messagePanel.getInputText().setText("");
					} else {
						IMessageEditor editor = messagePanel.getEditor();
						editor.clearContent();
					}
				} catch (Exception e) {
					PrintInfoUtil.print("保存发给访客的编辑器中的内容", new ClientException(
							9600, e));
				}
			}
		});
	}

	/**
	 * 载入当前的草稿
	 */
	public void loadCurrentDraft( final Long preRecId ) {
		loadDraft(preRecId, currentRecId);
	}

	/**
	 * 保存前一个访客的草稿，并加载当前访客的草稿
	 */
	public void loadDraft( final Long previousId, final Long currentId ) {

		// With a null previousId nothing happens, and the current visitor's draft is not loaded
		// either.
		if ( previousId != null ) {
			getEditorContent(new KsCommCommand() {
				@Override
				public void doException(Throwable ce) {

				}

				@Override
				public void doCallback(Object value) {
					try {
						String editorHtml = (String) value;

						// An empty editor removes the previous visitor's draft only when switching
						// to a different visitor and pendingEditorRecId is null or is previousId
						// itself.
						if ( KSUtil.isNotEmpty( editorHtml ) ) {
							draftContents.put( previousId, editorHtml );
						} else if (!previousId.equals(currentId) && (pendingEditorRecId == null || previousId == pendingEditorRecId)) {
							draftContents.remove(previousId);
						}
						pendingEditorRecId = null;

						// The draft for currentId is restored into whichever widget is active.
						// Without a draft, the widget is emptied.
						if ( messagePanel.isEnabledState() ) {
							final KSStyleText inputText = messagePanel.getInputText();
							if ( currentId != null && draftContents.containsKey( currentId ) ) {
								inputText.setText(KSUtil.getString(draftContents.get(currentId)));
							} else {
								inputText.setText("");
							}
						} else {
							IMessageEditor editor = messagePanel.getEditor();
							if ( currentId != null && draftContents.containsKey( currentId ) ) {
								String content = draftContents.get( currentId );
								editor.clearContent();
								editor.insertContent(KSUtil.getString(content));
							} else {
								editor.clearContent();
							}
						}
					} catch ( Exception ce ) {
						PrintInfoUtil.print("点击访客 显示我要发给访客的编辑器中的内容 ", ce);
					}
				}
			});
		}
	}

	/**
	 * 获取草稿
	 */
	public String getDraft( Long recId ) {
		// A null recId, or one without a draft, yields an empty string rather than null.
		if ( recId == null ) {
			return "";
		}

		String vtemp = "";
		if ( recId != null && draftContents.containsKey( recId ) ) {
			vtemp = draftContents.get( recId );
		}
		return vtemp;

	}

	/**
	 * 访客状态改变通知
	 */
	public void onVisitorStatusChanged(final Long recId,
			final Integer updateRecStatus) {
		// Only status changes for the visitor currently selected can touch the draft.
		if ( currentRecId == null || recId == null ) {
			return;
		}

		// syncExec blocks the calling thread until the editor content has been requested on the UI
		// thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if ( NumberUtils.isEqualsLong(currentRecId, recId) ) {
						getEditorContent(new KsCommCommand() {
							@Override
							public void doException(Throwable ce) {


							}

							@Override
							public void doCallback(Object value) {
								String editorHtml = (String) value;
								// Unlike saveVisitorDraft, an empty editor here removes the stored
								// draft.
								if ( KSUtil.isNotEmpty( editorHtml ) ) {
									draftContents.put( recId, editorHtml );
								} else {
									draftContents.remove( recId );
								}
							}
						});
					}

				} catch ( Exception ce ) {
					PrintInfoUtil.print("socket 通知过来的 访客状态改变" , ce);
				}
			}
		});
	}

}
