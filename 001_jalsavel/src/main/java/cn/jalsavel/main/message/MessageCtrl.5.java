package cn.jalsavel.main.message;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.constant.OcConstant;
import cn.jalsavel.cs.controller.SocketCtrl;
import cn.jalsavel.cs.util.FastjsonUtils;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcRecommendSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsDetailForm;
import cn.jalsavel.web.form.onlinecs.OcSensitiveWordsForm;
import cn.jalsavel.web.form.onlinecs.TdDialogRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import net.sf.json.JSONObject;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import sun.misc.BASE64Decoder;

/**
 * Controller for message chat with visitors and colleagues; flitterMode picks the audience (1
 * visitor, 2 colleague) and the browser panel is only appended to while viewMode is 1.
 */
public class MessageCtrl extends MessagePantCtrl {

	private int flitterMode = 1;
	private int viewMode = 5;
	/**
	 * Colleagues the user has already agreed to message while they are offline, so the confirm
	 * dialog is shown once per offline period.
	 */
	private Set<Integer> confirmedOfflineIds = new HashSet<Integer>();

	private Map<Long, String> draftContents = new HashMap<Long, String>();

	/**
	 * Last HTML sent to each visitor, keyed by recId; each send overwrites the previous entry.
	 */
	private Map<Long, String> keywordMap = new ConcurrentHashMap<>();
	private OcRecommendSensitiveWordsForm pendingRecommendForm;

	/**
	 * 收到消息 - 我发送给同事的消息
	 */
	public void handleMessageToColleague(final MessageBean bean) {
		try {
			Integer recId = null;
			if (currentRecId != null) {
				recId = KSUtil.getInteger(currentRecId + "");
			}
			// Assumes the receiver ids arrive as a HashMap keyed by Integer; any other shape
			// throws and is only logged below.
			Set<Integer> colleagueIds = ((HashMap<Integer, Object>) bean.getReceiverIds()).keySet();

			for (Integer colleagueId : colleagueIds) {
				// Ids are set keys, so the message is appended at most once even when several
				// receivers are listed.
				if (colleagueId != null && colleagueId.equals(recId) && viewMode == 1) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							String message = HtmlUtil.parseHtmlMessage2Div(bean, 2);
							messagePanel.getBrowser().appendHtml(message);//消息写入浏览器窗口
						}
					});
				}
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("\u6536\u5230\u6d88\u606f - \u6211\u53d1\u9001\u7ed9\u540c\u4e8b\u7684\u6d88\u606f", new ClientException(9600, e));
		}
	}

	/**
	 * 收到消息 - 同事发送给我的消息
	 */
	public void handleMessageFromColleague(final MessageBean bean) {
		try {
			Integer recId = null;
			if (currentRecId != null) {
				recId = KSUtil.getInteger(currentRecId + "");
			}
			// Assumes the sender id converts to a non-null Integer; otherwise equals throws and
			// the message is only logged.
			final Integer senderId = NumberUtils.object2Integer(bean.getSenderId());
			//对该同事的消息对话当前正在展示的是当前消息聊天，浏览器窗口append消息
			if (senderId.equals(recId) && viewMode == 1) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						String message = HtmlUtil.parseHtmlMessage2Div(bean, 2);
						messagePanel.getBrowser().appendHtml(message);//消息写入浏览器窗口
					}
				});
			} else {
				//对该同事的消息对话不是当前正在展示的是当前消息聊天,刷新当前聊天列表
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						verShell.getKsDialogList().refreshItem(senderId);
					}
				});
			}
		} catch (Throwable e) {
			PrintInfoUtil.print("\u6536\u5230\u6d88\u606f - \u540c\u4e8b\u53d1\u9001\u7ed9\u6211\u7684\u6d88\u606f", new ClientException(9600, e));
		}
	}

	/**
	 * 发送我的消息到之前的访客给的 我的消息 ，检查是否超时
	 * 
	 * @param timeOutSecond
	 *            消息发送总超时时间
	 * @param showReSendBtn
	 *            是否显示重发按钮
	 * @param systemTime
	 *            时间差（秒）
	 * @param vCsId
	 *            该访客的客服id
	 */
	public void checkSendTimeout(final int second, final int timeOutSecond, final boolean showReSendBtn, final String systemTime, final Long vCsId) {
		// Runs off the UI thread; every failure inside is logged and the job still reports OK.
		Job job = new Job("checkMySendMessageForVisitorTimeOut") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					//查询接待该访客未发出的我的消息
					List<TdDialogRecordForm> recordList = localDBService.queryUnsentRecords(vCsId.intValue());
					if (recordList != null && recordList.size() > 0) {
						//检查以前发给访客的消息的状态
						for (TdDialogRecordForm record : recordList) {
							if (record != null) {
								Long recId = record.getRecId();
								Long localId = record.getLocalId();
								String content = record.getRecContent();
								Date startDate = record.getAddTime();
								if (startDate == null) {
									continue;
								}

								// Shifts local time by the server offset in seconds before taking
								// the age; with systemTime "30" and a record stamped 90 s before
								// server time, the result is 90. A non-numeric systemTime aborts
								// the whole pass.
								long sendTimeOut = (new Date(System.currentTimeMillis() + Long.parseLong(systemTime) * 1000L).getTime() - startDate.getTime()) / 1000L;
								PrintInfoUtil.printTask(
									"\u53d1\u7ed9" + recId + "\u7684\u6d88\u606f\uff1a\"" + content + "\"  \u53d1\u9001\u8d85\u65f6\u4e86\uff0c \u5f53\u524d\u8d85\u65f6\u603b\u65f6\u95f4\uff1a" + sendTimeOut + " \u5141\u8bb8\u603b\u8d85\u65f6\u65f6\u95f4\uff1a" + timeOutSecond + " localId: " + localId);

								// With showReSendBtn false no record is ever marked timed out
								// here; every record goes to the resend branch regardless of age.
								if (showReSendBtn && sendTimeOut >= timeOutSecond) {
									//更新消息为超时状态
									localDBService.updateRecordStatus(recId, localId, null, Integer.valueOf(14), 2);
									//更新浏览器窗口，显示重发按钮
									if (showReSendBtn && recId.equals(currentRecId) && localId != null && viewMode == 1) {
										// syncExec blocks this job until the browser script has
										// run, so the icon is added before the next record is
										// processed.
										Display.getDefault().syncExec(new Runnable() {
											@Override
											public void run() {
												messagePanel.getBrowser().executeScript("addReSendIcon('" + localId + "')");
											}
										});
									}
								} else {
									//重发消息到访客
									//先进行访客相关信息的初始化

									BaseVisitorInfoForm vinfo = localMemoryService.getVisitorInfo(recId);
									Integer status = null;
									if (vinfo == null) {
										vinfo = getLastVListInfo(recId);
										if (vinfo != null) {
											status = vinfo.getBaseCurStatus();
										}
									} else {
										status = vinfo.getBaseCurStatus();
									}

									// Resends only for visitors in status 1, 5 or 6; any other
									// status, or no visitor info at all, marks the record as timed
									// out instead.
									if (vinfo != null && (NumberUtils.isEqualsInt(status, 1) || NumberUtils.isEqualsInt(status, 5)
										|| NumberUtils.isEqualsInt(status, 6))) {
										Map<String, Object> paramMap = new HashMap<String, Object>();
										paramMap.put("content", content);
										// The same localId is used for both keys, so the resent
										// message replaces the pending record rather than adding a
										// new one.
										paramMap.put("addLocalId", localId);
										paramMap.put("checkLocalId", localId);

										SocketCtrl.getInstance().resendMessageToVisitor(vinfo, startDate, paramMap, localId);
									} else {
										//更新消息为超时状态
										localDBService.updateRecordStatus(recId, localId, null, Integer.valueOf(14), 2);
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					PrintInfoUtil.print("\u68c0\u6d4b\u53d1\u7ed9\u8bbf\u5ba2\u7684\u6d88\u606f\u7684\u8d85\u65f6\u65f6\u95f4", new ClientException(9600, e));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public void sendMessage2() {
		if(currentRecId==null){
			return;
		}
		try {
			boolean sendflag = false;
			TdVisitorInfoForm tdv = null;
			//状态为4，或由本人接待且状态为2的访客，可直接发送
			if (flitterMode == 1) {

				TdVisitorInfoForm vinfo = localMemoryService.getVisitorInfo(currentRecId);
				tdv = vinfo;
				if (vinfo != null) {
					Integer status = vinfo.getCurStatus();
					boolean isSameCs = NumberUtils.isEqualsInt(myInfo().getBaseCustomerId(), vinfo.getBaseCurCsId());
					boolean isVisitor = NumberUtils.isEqualsInt(status, 2);
					boolean isCurrentVisitor = isSameCs && isVisitor;
					boolean isRobotVisitor = NumberUtils.isEqualsInt(status, 4);

					if (isRobotVisitor || isCurrentVisitor) {
						sendflag = true;
					}
				}
			}

			// Without direct-send rights, nothing is queued while the send button is disabled;
			// colleague mode never sets sendflag, so it always depends on the button.
			if (!sendflag && !messagePanel.getSendButton().getEnabled()) {
				return;
			}
			final TdVisitorInfoForm tdVisitorInfoFormFinal = tdv;
			final boolean sendflag_ = sendflag;

			// The editor content arrives later through the queue callback; tdv and sendflag are
			// the values taken at click time and are not re-evaluated. Errors in the callback are
			// dropped.
			messagePanel.getSendQueue().submit(new KsCommCommand() {
				@Override
				public void doCallback(Object obj) {
					String content = KSUtil.getString(obj);
					sendHtmlContent(tdVisitorInfoFormFinal, sendflag_, content);
				}

				@Override
				public void doException(Throwable e) {
				}
			});

		} catch (Throwable e) {
			PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u6d88\u606f\u5224\u65ad", e);
		}
	}

	private void sendHtmlContent(TdVisitorInfoForm tdVisitorInfoFormFinal, boolean sendflag, String htmlStr) {
		try {
			// Links are wrapped before measuring, so the added anchor markup counts toward the
			// 4000-byte limit.
			htmlStr = wrapUrlsInAnchors(htmlStr);

			PrintInfoUtil.print("\u6dfb\u52a0\uff08\u8f6c\u6362\uff09\u94fe\u63a5\u5730\u5740:" + htmlStr);

			String textStr = "";
			boolean isResource = false;
			// Any img or iframe with a src keeps the raw HTML as text, so an image-only message
			// still passes the empty-message check.
			Pattern pattern = Pattern.compile("(?ims)(<(img|iframe)[^<>]*?src=\")([^\"]*)(\"[^<>]*?>)");
			Matcher matcher = pattern.matcher(htmlStr);
			if (matcher.find()) {
				isResource = true;
			}

			if (isResource) {
				textStr = htmlStr;
			} else {
				textStr = HtmlUtil.Html2Text(htmlStr).trim();
			}

			long msgLength = 0;
			if (KSUtil.isNotEmpty(htmlStr) && KSUtil.isNotEmpty(textStr)) {
				// Length is in UTF-8 bytes, not characters: 1500 Chinese characters take 4500
				// bytes and are rejected. It stays 0 when the plain text is empty, which triggers
				// the minimum hint.
				msgLength = EncodingUtil.getBytes(htmlStr, "UTF-8").length;
			}
			PrintInfoUtil.print("\u53d1\u9001\u6d88\u606f - \u6d88\u606f\u5224\u65ad html:" + htmlStr + "  \u957f\u5ea6:" + htmlStr.length() + "  \u8f6c\u6362\u540e\u7684\u957f\u5ea6:" + msgLength);

			KSArrowBtn ksBtn = messagePanel.getSendButton();
			if (msgLength > 4000) {
				messagePanel.showHint(ksBtn, Messages.message_sedn_max);
				return;
			}
			if (msgLength < 1 || Messages.word_auxiliary.equals(textStr)) {
				messagePanel.showHint(ksBtn, Messages.message_sedn_min);
				return;
			}
			// The shield-word check runs before the colleague/visitor split, so it applies to
			// both.
			if (!isContentAllowed(tdVisitorInfoFormFinal, messagePanel.getEditorComposite(), htmlStr)) {
				return;
			}

			//同事消息
			if (flitterMode == 2) {
				Integer recId = KSUtil.getInteger(currentRecId + "");
				// Assumes a visitor record exists for recId.
				if (localMemoryService.getVisitorRecord(recId).getBaseStatus().intValue() == 4) {
					if (!confirmedOfflineIds.contains(recId)) {
						KSConfirmDialog confirmDialog = new KSConfirmDialog(null, Messages.message_send, Messages.message_send_offline);
						confirmDialog.open();
						if (confirmDialog.isConfirmed()) {
							confirmedOfflineIds.add(recId);
							draftContents.remove(currentRecId);
						} else {
							return;
						}
					}
				} else {
					// A colleague seen online again clears the confirmation, so the next offline
					// send asks again.
					confirmedOfflineIds.remove(recId);
					draftContents.remove(currentRecId);
				}
				sendMessageToColleague(htmlStr, null);
			} else {
				boolean isRequest = KSUrldoc.getInstance().isLinkable(textStr);
				if (isRequest && isRobotAvailable(tdVisitorInfoFormFinal)) {
					sendUrlDocMessage(htmlStr, textStr);
				} else {
					TdVisitorInfoForm vinfo = localMemoryService.getVisitorInfo(currentRecId);
					if (sendflag && vinfo != null) {
						String differSeconds = myDao.getDifferSeconds();
						// Send time is shifted by the server offset so it lines up with server
						// timestamps.
						Date beforeTime = new Date(new Date().getTime() + Long.parseLong(differSeconds) * 1000L);

						MessageBean bean = new MessageBean();
						int msgType = 0;
						String returnType = null;
						Boolean isRobot = vinfo.getIsRobotReceive();
						Integer baseCurCsId = vinfo.getBaseCurCsId();
						if (KSUtil.isTrue(isRobot) && !mainCtrl.getRobotConfig().isCsExcluded(baseCurCsId)) { //机器人接待
							Integer openIntelligent = myDao.getIntegerConfigValue("a_robot_deposit_v");
							boolean flag = (Objects.nonNull(openIntelligent) && NumberUtils.isEqualsInt(openIntelligent, 1));
							if (flag) {
								msgType = 10;
							} else {
								msgType = 38;
							}
							returnType = NumberUtils.object2String(openIntelligent);
						} else {
							msgType = 10;
						}
						bean.setActionType(1);
						bean.setSenderId(myInfo().getBaseCustomerId());
						bean.setSenderName(myInfo().getBaseNickName());
						bean.setSiteId(vinfo.getSiteId());
						bean.setReceiverIds(new String[] { vinfo.getRecId().toString() });
						bean.setMsgContent(htmlStr);
						bean.setMsgType(msgType);
						bean.setSendTime(beforeTime);
						bean.setSubType(returnType);

						String languageType = KSUtil.getNowTimeString();
						bean.setLanguageType(languageType);

						String message = HtmlUtil.parseHtmlMessage2Div(bean, 2);
						messagePanel.getBrowser().appendHtml(message);
						// The message is appended and stored before any accept call below, so it
						// is shown even if accepting fails.
						keywordMap.put(vinfo.getRecId(), htmlStr);

						//如果是邀请或者转接状态，先受邀再发
						Integer status = vinfo.getBaseCurStatus();
						if (NumberUtils.isEqualsInt(status, 4)) {
							SocketCtrl.getInstance().acceptChat(vinfo.getRecId());
						} else if (NumberUtils.isEqualsInt(status, 2)) {
							SocketCtrl.getInstance().acceptTransfer(vinfo.getRecId());
						}

						clearInput();

						PrintInfoUtil.print("  \u5220\u9664\u5df2\u53d1\u9001\u7684\u6d88\u606f  lastRecId :  " + currentRecId);
						if (currentRecId != null && draftContents.containsKey(currentRecId)) {
							draftContents.remove(currentRecId);
						}


						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								scheduleRefresh();
							}
						});

						// Early return: this path clears input itself and never counts the pending
						// recommended reply.
						return;
					} else {
						//发送消息到访客
						sendAssistedInputStatistic(htmlStr);
						boolean hasSend = sendMessageToVisitor(htmlStr);
						// On failure the input is kept so the user can retry.
						if (!hasSend) {
							return;
						}
					}
				}
			}

			clearInput();

			// Counted once, after a successful colleague send or sendMessageToVisitor, then
			// cleared.
			if (pendingRecommendForm != null) {
				String word = pendingRecommendForm.getRecommendSWReply();
				countSensitiveWordSend(pendingRecommendForm.getId(), word, htmlStr);
				pendingRecommendForm = null;
			}
		} catch (Exception e) {
			PrintInfoUtil.print("\u53d1\u9001\u7f16\u8f91\u5668\u56de\u4f20\u7684\u5185\u5bb9", e);
		}
	}

	private void scheduleRefresh() {
		// Waits 200 ms before refocusing the editor.
		Display.getDefault().timerExec(200, new Runnable() {
			@Override
			public void run() {
				focusEditorDefault();
				sendWriteOrStop(62);
			}
		});
	}

	/**
	 * Expects a data-URI style string with the payload after the first comma; a string without a
	 * comma throws an exception that is not an IOException and is not caught here. The output is
	 * always written as a .jpg named by the current milliseconds.
	 */
	private String saveBase64Image(String base64String) {
		try {
			String[] arr = base64String.split("\\,");
			String postfix = ".jpg";
			String path = FileUtil.getCapturePath() + "/" + System.currentTimeMillis() + postfix;
			BASE64Decoder decoder = new BASE64Decoder();
			byte[] bytes = decoder.decodeBuffer(arr[1]);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			BufferedImage bi = ImageIO.read(bais);
			File f = new File(path);
			// replaceFirst takes a regex, so "." matches the leading dot and leaves "jpg" as the
			// format name.
			ImageIO.write(bi, postfix.replaceFirst(".", ""), f);
			return path;
		} catch (IOException e) {
			PrintInfoUtil.print("\u628a\u56fe\u7247base64 \u8f6cimg \u8def\u5f84", e);
		}

		return null;
	}

	/**
	 * The channel-specific config is checked first; the company config is checked only if that
	 * passes, so at most one warning is shown.
	 */
	private boolean isContentAllowed(BaseVisitorInfoForm tdVisitorInfoForm, final Composite content, String htmlStr) {
		OcSensitiveWordsForm shieldConfig = localMemoryService.getShieldConfig(tdVisitorInfoForm, OcConstant.ChannelTypeEnum.N6_CHANNEL_PC.getCode());
		boolean allow = checkShieldWords(shieldConfig, content, htmlStr);
		if (allow) {
			return checkShieldWords(localMemoryService.getCompanyConfig(), content, htmlStr);
		}
		return allow;
	}

	/**
	 * Fails open: null input, disabled shielding, empty text, no word list or any exception all
	 * allow sending.
	 */
	private boolean checkShieldWords(OcSensitiveWordsForm shieldConfig, final Composite source, String content) {
		try {
			if (content == null || shieldConfig == null) {
				return true;
			}
			boolean shieldSWEnable = KSUtil.getBoolean(shieldConfig.getShieldSWEnable());
			if (!shieldSWEnable) {
				return true;
			}
			String plainContent = HtmlUtil.Html2Text(content);
			if (KSUtil.isEmpty(plainContent)) {
				return true;
			}
			List<String> shieldWords = shieldConfig.getShieldSWords();
			if (shieldWords == null) {
				return true;
			}

			return showSensitiveWordWarning(source, plainContent, shieldWords, shieldConfig.getId());
		} catch (Exception e) {
			PrintInfoUtil.print("html\u8fc7\u6ee4\u654f\u611f\u8bcd", e);
		}
		return true;
	}

	private boolean showSensitiveWordWarning(final Composite source, String content, List<String> shieldWords, final Integer sensitiveWordsId) {
		StringBuffer msg = new StringBuffer();
		final int size = shieldWords.size();
		if (shieldWords != null && size > 0) {
			StringBuffer matched = new StringBuffer();
			msg.append("\u5f53\u524d\u6d88\u606f\u5305\u542b\u5c4f\u853d\u654f\u611f\u8bcd[");
			for (String shieldWord : shieldWords) {
				if (content.contains(shieldWord) || content.equals(shieldWord)) {
					if (matched.length() > 0) {
						matched.append(",");
					}
					matched.append(shieldWord);
				}
			}
			msg.append(matched.toString());
			// Runs before the match check; the upload itself skips an empty match list.
			uploadSensitiveWords(matched.toString(), sensitiveWordsId);
			if (matched.length() > 0) {
				msg.append("]\uff0c\u65e0\u6cd5\u6210\u529f\u53d1\u9001");
			}

			if (matched.length() > 0) {
				final String message = msg.toString();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						messagePanel.showHintWithListener(source, message, 4, new Listener() {
							@Override
							public void handleEvent(Event event) {
								focusEditorDefault();
							}
						});
					}
				});

				// Returning false blocks the send, while the hint is shown asynchronously.
				return false;
			}
		}
		return true;
	}

	private void uploadSensitiveWords(final String matched, final Integer sensitiveWordsId) {
		if (KSUtil.isEmpty(matched)) {
			return;
		}

		// All matched words go up as one comma-joined entry with a use count of 1; any response
		// code other than 8 is raised as ServerException and only logged.
		Job job = new Job("uploadWords") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					OcSensitiveWordsDetailForm detailForm = new OcSensitiveWordsDetailForm();
					detailForm.setWord(matched);
					detailForm.setWordType(3);
					detailForm.setCompId(localMemoryService.getCompanyConfig().getCompId());
					detailForm.setSensitiveWordsId(NumberUtils.object2Long(sensitiveWordsId));
					detailForm.setUseTimes(1);

					String url = Httptools.getCoreUrlValidate("sensitiveWords_useTimes_add");
					Object obj = Httptools.excutePostWithJson(url, JSONObject.fromObject(detailForm).toString());
					if (obj != null) {
						KsMessage msg = FastjsonUtils.newInstance().gsonToBean(KSUtil.getString(obj), KsMessage.class);
						if (msg.getCode() != 8) {
							throw new ServerException(msg.getCode());
						}
					}
				} catch (Exception e) {
					PrintInfoUtil.print("\u4e0a\u62a5\u654f\u611f\u8bcd", e);
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

}
