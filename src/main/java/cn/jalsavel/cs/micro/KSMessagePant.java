/*
 * Shows the dialog records of one visitor in `recordPanel`, for both WeChat (wx) dialogs and SDK
 * dialogs. Each load method picks a history query or a temporary-record query on the matching
 * controller, passing a callback. On success, the callback clears the panel, sets the
 * previous-dialog key or id, and then appends the list. Each append method skips display when the
 * list's first record belongs to neither the visitor's current dialog nor the previous one. It
 * then scrolls the view and asks for reply recommendations when the visitor's status allows.
 * `recordPanel` must be set before any load or append call, because every path uses it.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.controller.KSSDKCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.dao.localImpl.LocalDBSDKImpl;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.KSMessageRecordAbstract;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkHdVisitorInfoForm;
import cn.jalsavel.web.form.sdk.SdkTdDialogRecordForm;
import cn.jalsavel.web.form.weixin.WxDialogInfoHisForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.KSStyleText;

/**
 * 对话记录面板
 * 
 */
public class KSMessagePant extends KSPanel {

	/**
	 * Filled on first use by `getMessageCtrl`, so read it through that method rather than
	 * directly.
	 */
	protected MessageCtrl messageCtrl;
	protected KSMessageRecordAbstract recordPanel;
	protected Rectangle bounds;
	protected int index;
	// 访客信息
	protected BaseVisitorInfoForm visitorInfo;
	protected KSMicroCtrl microCtrl;
	protected LocalDBSDKImpl localDbSdk;
	/**
	 * Set to true after every append and in every callback's `doException`.
	 */
	protected boolean needsRefresh= true;
	protected KSSDKCtrl sdkCtrl;

	public static final char keyW = 'w';
	public final char keyD = 'D';
	public static final char keyS = 'S';
	public final char keyT = 't';
	public final char keyH = 'H';

	/**
	 * Caches the three controller singletons once, so the load and append methods can call them
	 * without looking them up again.
	 */
	public KSMessagePant(Composite parent, int style) {
		super(parent, style);
		microCtrl = KSMicroCtrl.getInstance();
		localDbSdk = LocalDBSDKImpl.getInstance();
		sdkCtrl = KSSDKCtrl.getInstance();
	}

	/**
	 * Loads wx dialog records for `form`, using `recId` and `useHistory` only on the history path.
	 * On that path, `preRecId` acts only as a flag for building the key. On the temporary path,
	 * its value becomes part of the key. A null `form` returns without querying.
	 */
	protected void loadWxDialog(final Long recId,final BaseVisitorInfoForm form, final Long preRecId, final boolean useHistory) {
		try {
			if (form == null) {
				return;
			}
			final String visitorId = form.getBaseVisitorId();
			// 微信对话的当前客服
			Integer baseCurCsId = form.getBaseCurCsId();
			if (useHistory) {// 使用历史记录
				// On the history path the panel is cleared before the query is sent; the temporary
				// paths clear it only inside `onSuccess`.
				recordPanel.clearRecords();
				microCtrl.queryHistory(recId, form, useHistory, new KsCommCommandImpl(this) {

					public void doException(Throwable t) {
						super.doException(t);
						needsRefresh = true;
					}

					// One history query can deliver two kinds of result to this callback. A
					// `WxDialogInfoHisForm` only updates the previous-dialog key, and a `List` is
					// appended as records.
					public void onSuccess(Object result) {
						if (result instanceof WxDialogInfoHisForm) {
							WxDialogInfoHisForm wxForm = (WxDialogInfoHisForm) result;
							String Key = null;
							if(preRecId !=null){
								// The key is built from the result, not from the argument. For
								// example, pre rec id 42 and wx id "abc" give "42" + the separator
								// character + "abc".
								Key= wxForm.getPreRecid()+"\u00a7"+wxForm.getWxId();
							}
							// A null key is still passed on, so `showPreDialog` receives null when
							// `preRecId` was null.
							setRecordKey(Key);
						} else if (result instanceof List) {
							List<WxDialogRecordForm> historyList = (List<WxDialogRecordForm>) result;
							appendWxRecords(form,historyList);
						}
					}
				});
			} else {
				Integer currCsId = microCtrl.getCurrentCsId();
				// `equals` on the boxed ids compares values. With `==`, values outside the small
				// Integer cache would compare unequal.
				if (baseCurCsId != null && baseCurCsId.equals(currCsId)) {// 当前访客对话不使用历史记录，并且是与本座席对话的
					microCtrl.queueTempRecordQuery(visitorId,form,new KsCommCommandImpl(this) {
						public void doException(Throwable t) {
							super.doException(t);
							needsRefresh = true;
						}

						public void onSuccess(Object result) {
							recordPanel.clearRecords();
							String Key = null;
							if(preRecId !=null){
								// Unlike the history path, this key joins the `preRecId` argument
								// with the visitor id.
								Key= preRecId+"\u00a7"+visitorId;
							}
							setRecordKey(Key);
							PrintInfoUtil.print("  \u4e0e\u81ea\u5df1\u5bf9\u8bdd\u7684\uff0c\u663e\u793a\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55\u5c31\u597d 111");
							List<WxDialogRecordForm> tempList = (List<WxDialogRecordForm>) result;
							appendWxRecords(form,tempList);
						}
					});
				} else {
					// 其他座席对话的
					microCtrl.queueTempRecordQuery(visitorId,form,new KsCommCommandImpl(this) {
						public void doException(Throwable t) {
							super.doException(t);
							needsRefresh = true;
						}

						public void onSuccess(Object result) {
							recordPanel.clearRecords();
							String Key = null;
							if(preRecId !=null){
								Key= preRecId+"\u00a7"+visitorId;
							}
							setRecordKey(Key);
							PrintInfoUtil.print("  \u4e0d\u662f\u4e0e\u81ea\u5df1\u5bf9\u8bdd\u7684\u663e\u793a\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55\u5c31\u597d 333");
							List<WxDialogRecordForm> tempList = (List<WxDialogRecordForm>) result;
							appendWxRecords(form,tempList);
						}
					});
				}
			}
		} catch (Exception e) {
			// An exception thrown while this method runs is printed and swallowed; it never
			// reaches the caller.
			PrintInfoUtil.print("\u8bbe\u7f6e\u5fae\u4fe1\u5bf9\u8bdd\u8bb0\u5f55", e);
		}
	}
	/**
	 * Loads SDK dialog records for `form`. When `recId` is null, the form's own base rec id is
	 * used for the history query.
	 */
	public void  loadSdkDialog(final BaseVisitorInfoForm form,final Long recId, final boolean useHistory) {
		try {
			if (form == null) {
				return;
			}
			Long recId2= recId;
			if(recId==null){
				recId2 =form.getBaseRecId();
	    	}
			final Long  rid=recId2;
			final String visitorId = form .getBaseVisitorId();
			final Long preRecId =form.getBasePreRecId();
			
			if (useHistory) {// 使用历史记录
				recordPanel.clearRecords();			
				// The result is handled inside `Display.asyncExec`, so the panel is updated on the
				// SWT UI thread whichever thread delivers the result.
				sdkCtrl.queryHistoryRecords(rid,form,new KsCommCommandImpl(this) {
					public void doException(Throwable t) {
						super.doException(t);
						needsRefresh = true;
					}
					public void onSuccess(final Object result) {
						 Display.getDefault().asyncExec(new Runnable() {
							  public void run() {  
								  try {
									// An `SdkHdVisitorInfoForm` result only sets the previous rec
									// id taken from the result; a `List` result is appended as
									// records.
									if (result instanceof SdkHdVisitorInfoForm) {
										SdkHdVisitorInfoForm hdform = (SdkHdVisitorInfoForm ) result;	
										Long  basePreRecId=	hdform.getPreRecId();
										PrintInfoUtil.print("  \u4e0e\u81ea\u5df1\u5bf9\u8bdd\u7684\uff0c\u663e\u793a\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55\u5c31\u597d 333"+" prRecId : "+basePreRecId);
										setPreRecId(basePreRecId);
									} else if (result instanceof List) {
										List<SdkTdDialogRecordForm> list = (List<SdkTdDialogRecordForm>) result;
										 appendSdkRecords(list);
									}
									} catch (Exception e) {
										PrintInfoUtil.print("\u8bbe\u7f6esdk \u5bf9\u8bdd\u8bb0\u5f55", e);
									}
								}
							  });
					}
				});

			} else {
					 sdkCtrl.queryTempRecord(visitorId,form, new KsCommCommandImpl(this) {
						public void doException(Throwable t) {
							super.doException(t);
							needsRefresh = true;
						}
						public void onSuccess(Object result) {
							recordPanel.clearRecords();
							// The temporary path takes the previous rec id from `form`, not from
							// the query result.
							setPreRecId(preRecId);
							PrintInfoUtil.print("  \u4e0e\u81ea\u5df1\u5bf9\u8bdd\u7684\uff0c\u663e\u793a\u4e34\u65f6\u5bf9\u8bdd\u8bb0\u5f55\u5c31\u597d 333");
							List<SdkTdDialogRecordForm> tempList = (List<SdkTdDialogRecordForm>) result;
							appendSdkRecords(tempList);;
						}
					});
			}
		} catch (Exception e) {
			PrintInfoUtil.print(" \u8bbe\u7f6esdk \u8bbf\u5ba2\u7684\u5bf9\u8bdd\u8bb0\u5f55", e);
		}
	}
	
	//更新 Key
	private void setRecordKey(final String key) {
		// The key reaches the record panel only when the local memory service is initialized;
		// otherwise this call does nothing.
		if (getMessageCtrl().localMemoryService.isInitialized()) {// 有效
					 recordPanel.showPreDialog(key);
		}
	}
	
	// 更新上一次对话记录ID
	private void setPreRecId(final Long preRecId) {
		if (getMessageCtrl().localMemoryService.isInitialized()) {// 有效
					 recordPanel.showSdkPreDialog(preRecId);
		}
	}
	
	// 显示微信消息
		private synchronized void appendWxRecords(BaseVisitorInfoForm form,List<WxDialogRecordForm> historyList) {
			boolean isChange = true;// 是否与先前的访客对话一致
			if (historyList != null && historyList.size() > 0) {
				Long newRecIds = historyList.get(0).getRecId();
				if (visitorInfo != null) {
					Long currRecIds = visitorInfo.getBaseRecId();
					if (newRecIds != null && !newRecIds.equals(currRecIds) && !newRecIds.equals(visitorInfo.getBasePreRecId())) {
						// 对话发生变了，则不显示
						isChange = false;
					}
				}
			}
			if (isChange) {
				recordPanel.showWxRecords(form,historyList);
			}
			((Job) (new Job("scrollTop") {
				protected IStatus run(IProgressMonitor monitor) {
					recordPanel.executeScript("document.body.scrollTop=document.body.scrollHeight;");
					return Status.OK_STATUS;
				}
			})).schedule(100l);
			needsRefresh = true;
			// 给出回复建议
			if (visitorInfo != null) {
				Integer status = visitorInfo.getBaseCurStatus();
				// Recommendations are requested only for status 1 or 4 and only while no reply is
				// cached for the visitor. They are computed from the incoming list even when the
				// list was skipped.
				if ((NumberUtils.isEqualsInt(status,1) || NumberUtils.isEqualsInt(status,4))
						&& KSUtil.isEmpty(microCtrl.getCachedReply(visitorInfo.getBaseVisitorId()))) {
					// 预处理回复消息
					microCtrl.wordsToRecommend(MainCtrl.getInstance().getMainShell(), historyList);
				}
			}
		}
	/**
	 * 显示会话
	 * 
	 * @param sdkRecords
	 */
	public void appendSdkRecords(List<SdkTdDialogRecordForm> sdkRecords) {
		// Same filter, scroll and recommendation steps as the wx version. Here the scroll uses
		// `Display.timerExec`, which SWT allows only from the UI thread.
		boolean isChange = true;// 是否与先前的访客对话一致
		if (sdkRecords != null && sdkRecords.size() > 0) {
			Long newRecIds = sdkRecords.get(0).getRecId();
			if (visitorInfo != null) {
				Long currRecIds = visitorInfo.getBaseRecId();
				if (newRecIds != null && !newRecIds.equals(currRecIds)
						&& !newRecIds.equals(visitorInfo.getBasePreRecId())) {
					// 对话发生变了，则不显示
					isChange = false;
				}
			}
		}
		if (isChange) {
			recordPanel.showSdkRecords(sdkRecords);
		}
		Display.getDefault().timerExec(100, new Runnable() {
			public void run() {
				recordPanel.executeScript("document.body.scrollTop=document.body.scrollHeight;");
			}
		});
		needsRefresh = true;
		// 给出回复建议
		if (visitorInfo != null) {
			Integer status = visitorInfo.getBaseCurStatus();
			if ((NumberUtils.isEqualsInt(status, 1)
					|| NumberUtils.isEqualsInt(status, 4))
					&& KSUtil.isEmpty(sdkCtrl.getWaitReply(visitorInfo.getBaseVisitorId()))) {
				// 预处理回复消息
				sdkCtrl.wordsToRecommend(MainCtrl.getInstance().getMainShell(), sdkRecords);
			}
		}
	}
	/**
	 * Passes `true`, so the view jumps straight to the bottom.
	 */
	public void appendRecordsToBottom(List<SdkTdDialogRecordForm> sdkRecords) {
		appendRecords(sdkRecords, true);
	}

	/**
	 * `order` true scrolls to the bottom at once, on the calling thread. `false` scrolls to the
	 * top 100 ms later through `timerExec`. The rest matches `appendSdkRecords`.
	 */
	public void appendRecords(List<SdkTdDialogRecordForm> sdkRecords,boolean order) {
		boolean isChange = true;// 是否与先前的访客对话一致
		if (sdkRecords != null && sdkRecords.size() > 0) {
			Long newRecIds = sdkRecords.get(0).getRecId();
			if (visitorInfo != null) {
				Long currRecIds = visitorInfo.getBaseRecId();
				if (newRecIds != null && !newRecIds.equals(currRecIds)
						&& !newRecIds.equals(visitorInfo.getBasePreRecId())) {
					// 对话发生变了，则不显示
					isChange = false;
				}
			}
		}
		if (isChange) {
			recordPanel.showSdkRecords(sdkRecords);
		}
		if(order){
		recordPanel.executeScript("document.body.scrollTop=document.body.scrollHeight;");
		}else{
			Display.getDefault().timerExec(100, new Runnable() {
				public void run() {
					recordPanel.executeScript("document.body.scrollTop=0;");
				}
			});
		}
		needsRefresh = true;
		// 给出回复建议
		if (visitorInfo != null) {
			Integer status = visitorInfo.getBaseCurStatus();
			if ((NumberUtils.isEqualsInt(status, 1)
					|| NumberUtils.isEqualsInt(status, 4))
					&& KSUtil.isEmpty(sdkCtrl.getWaitReply(visitorInfo.getBaseVisitorId()))) {
				// 预处理回复消息
				sdkCtrl.wordsToRecommend(MainCtrl.getInstance().getMainShell(), sdkRecords);
			}
		}
	}

	public MessageCtrl getMessageCtrl() {
		if (messageCtrl == null) {
			messageCtrl = MainCtrl.getInstance().getMessageCtrl();
		}
		return messageCtrl;
	}

	public KSStyleText getStyleText() {
		return null;
	}

	/**
	 * 当前访客
	 */
	public BaseVisitorInfoForm getVisitorInfo() {
		return visitorInfo;
	}

	public String getPlaceholder() {
		return "";
	}
	/**
	 * Clears the dialog list's selected visitor from a Job started 910 ms later. Errors are
	 * printed, and the Job reports OK either way.
	 */
	public void loadSelectedVisitor() {
		((Job) (new Job("selectedVisitor") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// 执行访客查询
					MainCtrl.getInstance().getMainShell().getKsDialogList().setSelectedVisitor(null);
				} catch (Exception e) {
					PrintInfoUtil.print("selectedVisitor error", e);
				}
				return  Status.OK_STATUS;
			}
		})).schedule(910l);
	}
}
