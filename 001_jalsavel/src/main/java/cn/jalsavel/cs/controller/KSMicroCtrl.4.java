package cn.jalsavel.cs.controller;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.cs.micro.KSMciroEditeDatum;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.frame.KSVerShell;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSIconBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.KSDialogList;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.dialoglist.KSMicroList;
import cn.jalsavel.main.dialoglist.KSRecentContact;
import cn.jalsavel.main.dialoglist.KSVisitorList;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.query.WxDialogQueryForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.sdk.SdkTdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxVisitorDialogForm;
import cn.jalsavel.web.form.weixin.WxVisitorWaitingForm;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.BeanMap;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSStyleText;

/**
 * 微信控制器
 */
public class KSMicroCtrl extends KSCtrl {
	private KSVerShell verShell;
	/**
	 * 草稿
	 */
	private Map<String, String> draftTexts = new HashMap<String, String>();

	/**
	 * May stay null. Readers check for null before use.
	 */
	private Map<Long, Long> dialogRecIds;
	/**
	 * 正在加载临时对话记录
	 */
	private Set<Long> loadingRecIds = new HashSet<Long>();


	/**
	 * 异步查询对话记录，完成后再查询本地记录
	 * 
	 * @param dialogId
	 * @param t
	 * @param callback
	 */
	private void queryHdRecords(final String dialogId, final BaseVisitorInfoForm t, final KsCommCommandImpl callback) {

		// Runs off the UI thread. Errors are only logged, and the job always reports OK.
		Job job = new Job("queryHdRecord") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final Long baseRecId = t.getBaseRecId();
					String string = "wx_queryTempDialogRecords";
					// KS.isNewLongurl selects which endpoint serves the records.
					if(KS.isNewLongurl) {
						string = "wechat_queryDialogRecords";
					}
					queryDialogRecordsEx(t, string, true, new KsCommCommand() {
						@Override
						public void doException(Throwable e) {
							if (callback != null) {
								callback.doException(e);
							}
						}

						@Override
						public void doCallback(Object result) {
							// Local records are read only after the remote query succeeds, and
							// only when a callback exists.
							if (callback != null) {
								queryLocalTempRecords(dialogId, baseRecId, callback);
							}
						}
					}, false);
				} catch (Exception ex) {
					PrintInfoUtil.print("\u67e5\u8be2\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55", ex);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();

	}
	
	
	/**
	 * 查询本地的对话记录
	 */
	private void queryLocalTempRecords(final String dialogId, final Long baseRecId,
			final KsCommCommandImpl callback) {

		localMicroIml.queryLocalRecords(dialogId, baseRecId, new KsCommCommand() {
			@Override
			public void doException(Throwable e) {
				if (callback != null) {
					callback.doException(e);
				}
			}

			@Override
			public void doCallback(final Object result) {
				PrintInfoUtil.print("\u67e5\u8be2\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55");
				if (callback != null) {
					// The callback may touch widgets, so it is posted to the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(result);
						}
					});
				}
			}
		});
	}

	/**
	 * 加载临时对话记录，同一对话只加载一次
	 * @param msgId
	 * @param t
	 * @param callback
	 */
	public void loadTempDialogRecords(final String msgId, final WxVisitorDialogForm t, final KsCommCommandImpl callback) {
		Long baseRecId = t.getBaseRecId();
		// The class-level lock guards loadingRecIds across jobs. Only the first call for a
		// baseRecId starts a query. Later calls return silently while the id is still in the set.
		synchronized (KSMicroCtrl.class) {
			if (this.loadingRecIds.contains(baseRecId)) {
				return;
			}
			this.loadingRecIds.add(baseRecId);
		}
		Job job = new Job("nmyTemp") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					queryDialogRecords(t, "wx_queryTempDialogRecords", false, new KsCommCommand() {
						@Override
						public void doException(Throwable e) {
						}

						@Override
						public void doCallback(final Object result) {
							callback.doCallback(result);
						}
					});
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * 恢复草稿
	 * @param visitorForm
	 */
	public void restoreDraftText(final BaseVisitorInfoForm visitorForm) {

		// Before switching, the previous visitor's editor text is saved under their visitor id.
		// Empty text deletes the draft, so that visitor reopens blank.
		KSMicroMessage ksMicroMessage = getMicroMessage();

		KSStyleText styleText = ksMicroMessage.getStyleText();
		BaseVisitorInfoForm preForm = ksMicroMessage.getVisitorForm();
		if (preForm != null) {
			String preVisitorId = preForm.getBaseVisitorId();
			String text = styleText.getText();
			if (KSUtil.isNotEmpty(text)) {
				draftTexts.put(preVisitorId, text);
			} else {
				draftTexts.remove(preVisitorId);
			}
		}
		// A null visitorForm clears the editor.
		final String visitorId = visitorForm == null ? null : visitorForm.getBaseVisitorId();

		if (visitorForm != null && draftTexts.containsKey(visitorForm.getBaseVisitorId())) {
			String draftText = draftTexts.get(visitorId);
			styleText.setText(draftText);
		} else {
			styleText.setText("");
		}
	}
	
	
	/**
	 * Holds the last button fetched by refreshWaitIcon or queryWaitNum.
	 */
	private KSIconBtn iconBtn;

	/**
	 * 微信信息
	 * @param bean
	 */
	public void onWxMessage(final MessageBean bean) {
		// For these messages the sender id carries the record id.
		String sRecId = KSUtil.getString((Object) bean.getSenderId());
		final Long recId = KSUtil.getLong(sRecId);
		
		// The counter and icon updates run on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					switch (bean.getMsgType()) {
					// Codes 403 and 406 both add one waiting visitor and switch the icon to its
					// waiting state.
					case 403: {
						PrintInfoUtil.print("\u76d1\u542c\u5230\u5fae\u4fe1\u6d88\u606f = \u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7b49\u5f85\u63a5\u5165 : " + bean + "  : " + bean.getMsgContent());
						pendingCount++;
						KSIconBtn btn = getIconBtn();
						if(btn != null) {
							btn.setIconIndex(1);
						}
						refreshDialogList(true);
						break;
					}
					// Code 405 removes one waiting visitor. The icon resets only once the count
					// drops below 1.
					case 405:
						PrintInfoUtil.print("\u76d1\u542c\u5230\u5fae\u4fe1\u6d88\u606f =\u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u88ab\u63a5\u5165: " + bean + "  : " + bean.getMsgContent());
						pendingCount--;
						refreshWaitIcon();
						localMicroIml.removeWaiting(recId);
						break;
					case 406: {
						PrintInfoUtil.print("\u76d1\u542c\u5230\u5fae\u4fe1\u6d88\u606f = \u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7b49\u5f85\u8f6c\u63a5 : " + bean + "  : " + bean.getMsgContent());
						pendingCount++;
						KSIconBtn btn = getIconBtn();
						if(btn != null) {
							btn.setIconIndex(1);
						}
						refreshDialogList(true);
						break;
					}

					default:
						break;
					}
				} catch (Exception e) {
					PrintInfoUtil.print(e);
				}
			}
		});
		
		// This runs on the calling thread, so it can run before the switch above.
		this.refreshLastVisitorPanel(recId);
		
	}

	
	/**
	 * 刷新等接入人数及 图标
	 */
	private void refreshWaitIcon() {
		// The icon and list reset only when nobody is left waiting.
		if (pendingCount < 1) {
			iconBtn = getIconBtn();
			if(iconBtn != null) {
				iconBtn.setIconIndex(0);
			}
			refreshDialogList(false);
		}
	}
	
	
	/**
	 * 函数 : 查询等待接入数
	 */
	public void queryWaitNum(final boolean showIcon) {
		postRequest("wx_queryWaitNum", null, new KsCommCommand() {
			public void doException(Throwable e) {
			}

			@SuppressWarnings("rawtypes")
			public void doCallback(Object bean) {
				PrintInfoUtil.print(" bean: " + bean );
				Map rs = localMicroIml.getWaitingMap();
				int size = 0;
				if(rs != null) {
					size = rs.size();
				}
				// Server wait count minus visitors already held in the local waiting map. For
				// example, a server count of 5 with 2 held locally gives 3. The icon and list
				// refresh only happen when the result is above 0 and showIcon is set.
				pendingCount = KSUtil.getInteger(bean) - size;
				if (pendingCount > 0 && showIcon) {
					iconBtn = getIconBtn();
					if(iconBtn != null) {
						iconBtn.setIconIndex(1);
					}
					refreshDialogList(true);
				}
			}
		});
	}
	
	
	/**
	 * 刷新列表
	 */
	public void refreshDialogList(final boolean showTab) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				KSDialogList ksDialogList = verShell.getKsDialogList();
				if (ksDialogList != null) {
					// With KSKey.ISMICROLIST set, the visitor list is selected instead, and
					// showTab is not used.
					if(KSKey.ISMICROLIST) {
						ksDialogList.selectList(KSVisitorList.class);
					} else {
						ksDialogList.setShowTab(showTab);
						ksDialogList.refreshList(KSMicroList.class,ksDialogList.getCurrentTab());
					}

				}
			}
		});

	}
	
	
	/**
	 * 函数 : 异步请求，结果在界面线程回调
	 * @param url
	 * @param params
	 * @param callback
	 */
	@SuppressWarnings("rawtypes")
	public void postRequest(final String url, final Map params, final KsCommCommand callback) {
		// Both doCallback and doException are always posted to the UI thread, so callback must not
		// be null. The job reports OK even on failure.
		Job job = new Job("editMicroDaumData") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final KsMessage ksMessage = (KsMessage) Httptools.requestCore(url, params);
					// Code 8 is the only success code. Any other code becomes a ServerException
					// and reaches doException on the UI thread.
					if (ksMessage.getCode() == 8) {
						final Object bean = ksMessage.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(bean);
							}
						});
					} else {
						throw new ServerException(ksMessage.getCode());
					}
				} catch (final Throwable e) {
					PrintInfoUtil.print("\u5fae\u4fe1\uff01" + url, e);
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	

	/**
	 * 编辑资料窗口
	 */
	private Map<Long, KSMciroEditeDatum> editDatas;

	/**
	 * A null recId is ignored. Each recId keeps one edit window. A disposed window is replaced and
	 * its data reloaded, while a live one is only reopened.
	 */
	public void showEditDatum(final String beanName, Long recId, final Composite parent) {
		if (recId == null) {
			return;
		}
		if (editDatas == null) {
			editDatas = new HashMap<Long, KSMciroEditeDatum>();
		}
		KSMciroEditeDatum editeDatum = editDatas.get(recId);
		if (editeDatum != null && !editeDatum.isDisposed()) {
			editeDatum.open();
		} else {
			editDatas.remove(recId);
			editeDatum = new KSMciroEditeDatum(parent);
			editeDatum.open();
			editeDatum.loadData(beanName);
			editDatas.put(recId, editeDatum);
		}
	}

	
	/**
	 * 待接入数
	 */
	private int pendingCount;

	/**
	 * 计算等待状态
	 * @param hdSelf
	 * @param curCsId
	 * @param transToCsId
	 * @return
	 */
	public int calcWaitStatus(boolean hdSelf, Integer curCsId,  Integer transToCsId) {
		// hdSelf returns 6 whatever the ids are. Otherwise: no agent gives 4; mine with no
		// transfer gives 1; another agent's dialog transferred to a third agent gives 2;
		// everything else, such as a transfer to me, gives 0.
		Integer myCsId = currentCustomerId();
		if (!hdSelf) {// 全部
			if (curCsId == null) {
				return 4; // 无坐席
			} else if (curCsId.equals(myCsId) && transToCsId == null) { // 是自己接待的
				return 1;
			} else if (!curCsId.equals(myCsId) && transToCsId != null && !transToCsId.equals(myCsId)) {// 当前接待是客服A，转接对象是客服C
				return 2;
			} else {
				return 0;
			}
		} else {
			return 6;
		}
	}
	
	
	/**
	 * 函数 : 查询等待接入的微信访客
	 * @param query
	 * @param callback
	 * 参数 : wx_queryWaitVisitor
	 */
	public void queryWaitingVisitors(final WxDialogQueryForm query, final KsCommCommandImpl callback) {
		// A null query returns without calling the callback.
		if (query == null) {
			return;
		}
		Job job = new Job("queryData") {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					// BeanMap exposes the query's bean properties as the request parameters.
					KsMessage ksMessage = (KsMessage) Httptools.requestCore("wx_queryWaitVisitor", new BeanMap(query));
					if (ksMessage.getCode() == 8) {
						final QueryResult result = (QueryResult) ksMessage.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doCallback(result);
							}
						});
					} else {
						throw new ServerException(ksMessage.getCode());
					}

				} catch (final Exception e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doException(e);
						}
					});
					PrintInfoUtil.print("\u67e5\u8be2\u7b49\u5f85\u7684\u8bbf\u5ba2", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	
	
	/**
	 * 接待等待中的微信访客
	 * @param waitingVisitors
	 * @param callback
	 */
	public void insertWaitingVisitors(final List<WxVisitorWaitingForm> waitingVisitors, final KsCommCommandImpl callback) {
		// A null or empty list returns without calling the callback.
		if (waitingVisitors == null || waitingVisitors.size() < 1) {
			return;
		}
		Job job = new Job("reqInsertVisitor") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					for (WxVisitorWaitingForm waitingVisitor : waitingVisitors) {
						final WxVisitorDialogForm visitorDialogForm = new WxVisitorDialogForm();
						visitorDialogForm.setLastRecId(waitingVisitor.getLastRecId());
						visitorDialogForm.setWxId(waitingVisitor.getWxId());
						visitorDialogForm.setWxNick(waitingVisitor.getWxNick());
						visitorDialogForm.setAccountType(waitingVisitor.getAccountType());
						// A visitor who already has an agent is taken as a transfer. Otherwise
						// they are accepted from the waiting queue.
						if (waitingVisitor.getCurCusId() != null) {
							acceptTransferredDialog(visitorDialogForm);
						} else {
							acceptWaitingVisitor(visitorDialogForm);
						}
						// Called once per visitor, on the job thread rather than the UI thread. An
						// exception stops the remaining visitors.
						callback.doCallback(null);
					}
				} catch (Exception e) {
					PrintInfoUtil.print("\u63a5\u5f85\u8bbf\u5ba2", e);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * 函数 : 微信做接待
	 */
	public void acceptVisitor(final WxVisitorDialogForm visitorDialog) {
		try {
			// Same routing as insertWaitingVisitors. Errors are only logged.
			if (visitorDialog.getCurCusId() != null) {
				acceptTransferredDialog(visitorDialog);
			} else {
				acceptWaitingVisitor(visitorDialog);
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u63a5\u5f85\u8bbf\u5ba2", e);
		}
	}
	
	
	/**
	 * 监听结束对话
	 * @param bean
	 */
	public void onWxDialogEnded(final MessageBean bean) {
		if (bean == null) {
			return;
		}
		// Without the micro list, nothing is removed, including local data.
		final KSMicroList list = this.getMicroList();
		if (list == null) {
			return;
		}
		String sRecId = KSUtil.getString((Object) bean.getSenderId());
		final Long recId = KSUtil.getLong(sRecId);
		PrintInfoUtil.print(" \u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7ed3\u675f\u5bf9\u8bdd\u6210\u529f  recId:  " + recId );
		// Local data and the record-id map are cleared before the UI list removal, which is posted
		// later.
		localMicroIml.removeDialog(recId);
		if (dialogRecIds != null && recId != null) {
			dialogRecIds.remove(recId);
		}
		if (list != null && recId != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						list.removeVisitor(KSUtil.getLong(KSUtil.getString(recId)));
					} catch (Exception e) {
						PrintInfoUtil.print("\u6536\u5230\u5fae\u4fe1\u8bbf\u5ba2\u7ed3\u675f\u5bf9\u8bdd\u6210\u529f KSMicroList", e);
					}
				}
			});

		}
		
		this.refreshLastVisitorPanel(recId);
		
	}
	
	/**
	 * 设置待接入数
	 * @param count
	 */
	public void setWaitCount(int count) {
		// Overwrites the count without refreshing the icon or the list.
		pendingCount = count;
	}
	
	
	/**
	 * 发送文件
	 * @param filePath
	 * @param type
	 */
	public void sendFile(final String filePath, final String type) {
		Job job = new Job("sendFile") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				try {
					BaseVisitorInfoForm visitorForm = getMicroMessage().getVisitorForm();
					if (visitorForm instanceof WxVisitorDialogForm) {
						Integer accountType = visitorForm.getAccountType();
						// Only account type 5 gets the size and dimension check. On a refusal the
						// job returns OK without uploading anything.
						if (NumberUtils.isEqualsInt(accountType, 5)) {
							File f = new File(filePath);
							// 图片大小不超过5m，尺寸小于1500*1500px
							long size = 5 * 1024 * 1024;
							Rectangle bounds = ResourceInterface.swtResources.getImage(new FileInputStream(f)).getBounds();
							if (f.length() > size || bounds.width > 1500 || bounds.height > 1500) {
								KSPromptDialog.showWarning(verShell, "\u6296\u97f3\u53ea\u652f\u6301\u4e0d\u8d85\u8fc75MB\uff0c\u5c3a\u5bf8\u5c0f\u4e8e1500*1500px\u7684\u56fe\u7247");
								return Status.OK_STATUS;
							}
						}
						final Map<String, Object> params = new HashMap<String, Object>();
						params.put("wxId", visitorForm.getBaseVisitorId());
						params.put("type", type);
						params.put("senderName", currentNickName());
						// The current time string is used as the local id of the outgoing record.
						params.put("localId", KSUtil.getNowTimeString());
						
						// Types 6 and 7 get their own channel. Every other type, including 5, is
						// sent as weixin.
						if(NumberUtils.isEqualsInt(accountType, 6)) {
							params.put("channelType", "wxkf");
						}else if(NumberUtils.isEqualsInt(accountType, 7)) {
							params.put("channelType", "qywx");
						}else {
							params.put("channelType", "weixin");
						}
						
						KsMessage ksMessage = (KsMessage) Httptools.sendFileToBS("wx_uploadFile", filePath, params);
						if (ksMessage.getCode() == 8) {
							final WxDialogRecordForm record = (WxDialogRecordForm) ksMessage.getBean();
							PrintInfoUtil.readBeanProperties(record);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									try {
										KSMicroMessage microMessage = getMicroMessage();
										if (microMessage == null || record == null) {
											return;
										}
										final Long recId = record.getRecId();

										// 显示消息
										microMessage.showWxRecord(record);
										String wxId = localMicroIml.getWxId(recId);
										PrintInfoUtil.print(" wxId: " + wxId );
										localMicroIml.saveRecord(wxId, record);
										// After a manual file send, robot reception is turned off,
										// unless config a_robot_deposit_v is exactly 1. This only
										// happens when the current agent id is not a user type.
										boolean isRobotReceive = NumberUtils.object2boolean(visitorForm.getBaseIsRobotReceive());
										if (isRobotReceive && !isUserType(visitorForm.getBaseCurCsId())) {
											Integer configValue = ResourceInterface.myDao.getIntegerConfigValue("a_robot_deposit_v");
											boolean deposit = !Objects.isNull(configValue) && NumberUtils.isEqualsInt(configValue, 1);
											if (!deposit) {
												visitorForm.setBaseIsRobotReceive(false);
												MainCtrl.getInstance().getMessageCtrl().setRobotReceive(false,"KSMicroCtrl sendFile ");
											}
										}
										// The receive type is updated after the record is shown
										// and stored.
										localMemoryService.updateReceiveType(recId,visitorForm.getBaseCurCsId(), 2);

										// A reply marks the dialog, moves it to the top, and
										// updates its last-message preview.
										KSDialogList ksDialogList = verShell.getKsDialogList();
										if (ksDialogList != null) {
											ksDialogList.markReplied(recId);
											ksDialogList.moveToTop(recId);
											KSRecentContact recentContact = ksDialogList.getRecentContact();
											if (recentContact != null) {
												recentContact.updateLastMessage(recId, record.getContent(),record.getSendTime());
											}
										}
									} catch (Exception e) {
										PrintInfoUtil.print(e);
									}
								}
							});

						} else {
							throw new ServerException(ksMessage.getCode());
						}
					}else if(visitorForm instanceof SdkTdVisitorInfoForm){
						final Map<String, Object> params1 = new HashMap<String, Object>();
						BaseCustInfoForm myInfo = myInfo();
						params1.put("visitorId", visitorForm.getBaseVisitorId());
						params1.put("type", type);
						params1.put("senderName", currentNickName());
						params1.put("recId", visitorForm.getBaseRecId());
						params1.put("compId", myInfo.getBaseCompId());
						params1.put("customerId", myInfo.getBaseCustomerId());
						KsMessage ksMessage;
						if(KS.isNewLongurl) {
							ksMessage = (KsMessage) Httptools.requestFileJson("sdkapp_uploadFile", filePath,Httptools.getBsHost(),params1,WxDialogRecordForm.class);
						}else {
							ksMessage = (KsMessage) Httptools.requestFileJson("sdk_uploadFile_ctv", filePath,Httptools.getUrlCenter(),params1,SdkTdDialogRecordForm.class);
						}
						if (ksMessage.getCode() == 8) {
							final SdkTdDialogRecordForm sdkTdDialogRecordForm = (SdkTdDialogRecordForm) ksMessage.getBean();
							Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										try {
											KSMicroMessage microMessage = getMicroMessage();
											if (microMessage == null || sdkTdDialogRecordForm == null) {
												return;
											}
											final Long recId = sdkTdDialogRecordForm.getRecId();

											// 显示消息
											microMessage.showSdkRecord(sdkTdDialogRecordForm);
											LocalDBSDKImpl localSDKDialogService = LocalDBSDKImpl.getInstance();
											SdkTdVisitorInfoForm sdkTdVisitorInfoForm = localMemoryService.getSdkVisitor(recId);
											if(sdkTdVisitorInfoForm != null) {
												localSDKDialogService.saveRecord(sdkTdVisitorInfoForm.getBaseVisitorId(), (Object) sdkTdDialogRecordForm);
											}
											localMemoryService.updateReceiveType(recId,visitorForm.getBaseCurCsId(), 2);
											KSDialogList ksDialogList = verShell.getKsDialogList();
											if (ksDialogList != null) {
												ksDialogList.markReplied(recId);
												ksDialogList.moveToTop(recId);
												KSRecentContact recentContact = ksDialogList.getRecentContact();
												if (recentContact != null) {
													recentContact.updateLastMessage(recId, sdkTdDialogRecordForm.getRecContent(),sdkTdDialogRecordForm.getAddTime());
												}
											}
										} catch (Exception e) {
											PrintInfoUtil.print(e);
										}
									}
								});

						} else {
							throw new ServerException(ksMessage.getCode());
						}
					}
				} catch (final Throwable e) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							KSPromptDialog.showError(verShell, e);
						}
					});
					PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u53d1\u9001\u6587\u4ef6", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		// Waits 200 ms before the job starts. The upload and server call run off the UI thread,
		// and widget updates go back through asyncExec.
		job.schedule(200L);
	}

	
}
