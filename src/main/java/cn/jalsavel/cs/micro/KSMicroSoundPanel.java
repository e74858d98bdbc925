/*
 * A recording bar for voice messages: it captures microphone audio to an mp3 file and shows the
 * elapsed time as a bar that fills once per second. It has Send and Cancel buttons. onRefresh
 * builds the widgets and starts the first capture, and showing the panel again starts a new one.
 * Each capture runs on its own thread with a once-a-second timer task beside it. When capture
 * ends, the file is sent through the controller if Send was pressed or the 60-second limit was
 * hit, and then the panel hides. recordingSeq lets callbacks from an older capture see that they
 * are stale and ignore themselves.
 */
package cn.jalsavel.cs.micro;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.HtmlUtil;
import cn.jalsavel.cs.util.KSAudioPlayer;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.socket.common.MessageBean;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.weixin.WxDialogRecordForm;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * 微信录音对象
 * 
 *
 */
public class KSMicroSoundPanel extends KSPanel {

	private KSAudioPlayer audioPlayer;

	private KSCtrl ctrl;
	// 发送按钮
	private org.eclipse.swt.widgets.Button SSendButton;

	// 波形模拟部分布局
	private Composite waveform;

	/**
	 * Width in pixels of the filled part of the bar, counted from its left edge; each timer tick
	 * adds pixelsPerSecond to it.
	 */
	private int recordedWidth = 0;

	/**
	 * Timer that runs the once-a-second refresh task; that task runs on the timer's thread, not
	 * the UI thread.
	 */
	private Timer visitorTimer;

	// 每秒录到并且显示的波形格数
	private int pixelsPerSecond, recordedSecond;

	// true:确定要发送，false:不需要发送
	private boolean isSend;

	/**
	 * Null when no tick task is scheduled; the capture callbacks reset it to null so the next
	 * startRecording schedules a fresh one.
	 */
	private TimerTask refreshSoundTask;

	// Incremented on every start, so a late callback can tell it belongs to an earlier capture.
	private volatile int recordingSeq;

	/**
	 * Visitor of the MessageCtrl conversation, looked up when recording starts and passed along
	 * when the voice file is sent.
	 */
	private TdVisitorInfoForm visitorForm = null;

	/**
	 * Only stores the controller and the player; the widgets and the first recording come from
	 * onRefresh.
	 */
	public KSMicroSoundPanel(Composite parent, int style, KSCtrl ctrl) {
		super(parent, style);
		this.ctrl = ctrl;
		audioPlayer = KSAudioPlayer.getInstance();

		if (visitorTimer == null) {
			visitorTimer = KSUtil.getVisitorTime();
		}

	}

	@Override
	public void onRefresh() {
		// Read once and captured by the paint listener below, so a later change to the config
		// value does not recolour the separator line.
		String mainver = myDao.getBaseConfigValue("mainver");
		if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
			setBackground(swtResources.getColor(R.color_white));
		}else{
			setBackground(swtResources.getColor(R.color_bluee6));
		}
		setBackgroundMode(SWT.INHERIT_FORCE);
		// Draws a two-pixel top separator: a line in the theme colour with a white line just under
		// it.
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent pe) {
				final GC gc = pe.gc;
				final Rectangle rec = getClientArea();
				final Color ff = gc.getForeground();
				int x = 0, y = 0;
				if (PcConstant.KSMIANVER.DIRSIR.name().equals(mainver)) {
					gc.setForeground(swtResources.getColor(SKINR.mainColor_sashForm));
				}else{
					gc.setForeground(swtResources.getColor(R.color_bluebd));
				}
				gc.drawLine(x, y, rec.width, y);
				gc.setForeground(swtResources.getColor(R.color_white));
				gc.drawLine(x, (y + 1), rec.width, (y + 1));
				gc.setForeground(ff);
			}
		});

		final GridLayout gl = frameUtil.createGridLayout(2);
		gl.marginRight = 20;

		setLayout(gl);

		waveform = new Composite(this, 536870912);
		final GridData wavegd = new GridData(GridData.FILL_HORIZONTAL);
		wavegd.heightHint = 30;
		waveform.setLayoutData(wavegd);

		waveform.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent pe) {
				final GC gc = pe.gc;
				final Rectangle rec = ((Composite) pe.widget).getClientArea();
				int x = 0, y = 0;
				// Fills recordedWidth pixels from the left as elapsed-time progress; when the
				// width is 0, only the icon and the tip are drawn.
				if (recordedWidth > 0) {
					final Color oboj = gc.getBackground();
					gc.setBackground(swtResources.getColor(R.microColor_soundbg));
					gc.fillRectangle(x, y, recordedWidth, rec.height);
					gc.setBackground(oboj);
				}

				final String tip = Messages.micro_issound;
				final Point tippr = gc.textExtent(tip);

				x += 10;// 边框距离

				final Image micimg = swtResources.getImage(R.microImg_dian);

				// Centres the icon vertically; for example, a 30-pixel area and a 16-pixel image
				// put it at y = 7.
				gc.drawImage(micimg, x, (rec.height - micimg.getBounds().height) / 2);
				int left = (rec.height - tippr.y) / 2;
				gc.drawString(tip, (x + micimg.getBounds().width + 3), (left), true);

			}
		});

		final Composite sendcon = new Composite(this, 131072);
		final GridData sgd = new GridData();
		sgd.verticalIndent = 2;
		sendcon.setLayoutData(sgd);

		final GridLayout sgl = new GridLayout(2, false);
		sendcon.setLayout(sgl);

		SSendButton = projectGuiUtil.createButton(sendcon, SWT.PUSH);
		SSendButton.setText(" " + Messages.micro_send + " ");
		// Disabled until the first timer tick of a recording enables it.
		SSendButton.setEnabled(false);

		final org.eclipse.swt.widgets.Button cancelButton = projectGuiUtil.createButton(
				sendcon, SWT.PUSH);
		cancelButton.setText(" " + Messages.micro_cancel + " ");

		layout();

		MouseClickListener mouseClickListener = new MouseClickListener() {

			@Override
			public void mouseClick(final MouseEvent me) {
				final Widget w = me.widget;
				if (w instanceof org.eclipse.swt.widgets.Button) {
					// The button captions were set with padding spaces, so the text is trimmed
					// before it is compared with the message strings.
					final String text = ((org.eclipse.swt.widgets.Button) w).getText().trim();
					if (Messages.micro_send.equals(text)) {
						// Send only raises the flag and stops capture; the actual sending happens
						// in the capture callback, which reads isSend.
						isSend = true;
						audioPlayer.setRecord(false);

					} else if (Messages.micro_cancel.equals(text)) {
						// Cancel stops capture without setting isSend, so the callback skips
						// sending and only hides the panel.
						audioPlayer.setRecord(false);
					}
				}
			}
		};

		this.SSendButton.addMouseListener(mouseClickListener);
		cancelButton.addMouseListener(mouseClickListener);

		startRecording();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Showing the panel starts a fresh recording. Hiding it clears the record flag, which ends
		// the capture. hideLater also comes through here, so a hide always stops recording.
		if (visible) {
			startRecording();
		} else {
			if (audioPlayer != null) {
				audioPlayer.setRecord(false);
			}
		}
	}

	/**
	 * Hides the panel unless a newer recording has started since. Hiding goes through asyncExec
	 * because the capture callbacks are not on the UI thread.
	 */
	private void hideLater(final int seq) {
		getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (seq == recordingSeq) {
					setVisible(false);
					getParent().layout();
				}
			}
		});
	}

	private void startRecording() {
		try {
			// Captured by the callbacks below; if another start raises recordingSeq before they
			// run, they return without touching the newer recording.
			final int seq = ++recordingSeq;

			// The visitor is taken when recording starts, so the file goes to the conversation
			// that was current at that time.
			if (ctrl instanceof MessageCtrl) {
				MessageCtrl messageCtrl = (MessageCtrl) ctrl;
				Long recid = messageCtrl.getRecId2();
				if (recid != null) {
					visitorForm = messageCtrl.localMemoryService.getVisitorInfo(recid);
				}
			}

			// Resets the bar and the send flag so that nothing carries over from an earlier
			// recording.
			SSendButton.setEnabled(false);
			recordedWidth = 0;
			pixelsPerSecond = 0;
			recordedSecond = 0;

			isSend = false;

			// Removes cancelled tasks from the timer's queue.
			visitorTimer.purge();
			// 每秒定时
			if (refreshSoundTask == null) {
				refreshSoundTask = new TimerTask() {
					@Override
					public void run() {
						// Ticks do nothing while the player's record flag is off.
						if (audioPlayer.isRecord()) {
							// pixelsPerSecond stays 0 until the first recording tick, so that tick
							// enables Send and computes the step. If the bar is narrower than 60
							// pixels, the step stays 0 and this runs on every tick.
							if (pixelsPerSecond < 1) {
								enableSendButton();
							}
							recordedWidth += pixelsPerSecond;
							// 最大录制60秒
							if (recordedSecond > 58) {
								isSend = true;
								audioPlayer.setRecord(false);
							}
							recordedSecond++;

							// Ticks run on the timer thread, so the repaint is posted to the UI
							// thread.
							getDisplay().asyncExec(new Runnable() {

								@Override
								public void run() {
									try {
										waveform.redraw();
									} catch (Exception e) {
										PrintInfoUtil.print(e);
									}

								}
							});

						}
					}

					/**
					 * 刷新后激活发送按钮
					 */
					private void enableSendButton() {

						// syncExec holds the timer thread until the step is computed, so the
						// recordedWidth += pixelsPerSecond in the same tick already uses it.
						getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								SSendButton.setEnabled(true);
								int audioMaxSecond = 60;
								// 取得波形要显示的总宽
								int allWaweWidth = waveform.getClientArea().width;
								// 得出每秒录到并且显示的波形格数
								pixelsPerSecond = allWaweWidth / audioMaxSecond;

							}
						});

					}
				};
				// First run is immediate, then every 1000 ms.
				visitorTimer.schedule(refreshSoundTask, new Date(), 1000);
			}
			// Capture runs on a new thread, so its callbacks arrive off the UI thread.
			new Thread() {
				@Override
				public void run() {
					// Each recording gets its own mp3 name from the current milliseconds, while
					// record.wav is the same path every time; only the mp3 is checked and sent.
					final String filePath = FileUtil.getSoundPath() + "/"
							+ System.currentTimeMillis() + ".mp3";
					try {
						audioPlayer.capture(FileUtil.getSoundPath() + "/record.wav", filePath,
								new KsCommCommand() {

									@Override
									public void doCallback(Object bean) {
										PrintInfoUtil.print("录音结束  isSend:" + isSend);
										// A stale callback returns here, before it can cancel the
										// task or hide the panel of a newer recording.
										if (seq != recordingSeq) {
											return;
										}
										// 停止取音时钟
										if (refreshSoundTask != null) {
											refreshSoundTask.cancel();
											refreshSoundTask = null;
										}
										recordedSecond = 0;
										recordedWidth = 0;
										pixelsPerSecond = 0;
										// Sends only if Send was pressed or the 60-second limit
										// was reached, and the file exists; the kind of controller
										// decides which send call is used.
										if (isSend && new File(filePath).exists()) {
											if (ctrl instanceof MessageCtrl)// 同事对话
												((MessageCtrl) ctrl).sendFileMessage(visitorForm,
														filePath, "voice");
											else if (ctrl instanceof KSMicroCtrl)
												// 微信对话
												((KSMicroCtrl) ctrl).sendFile(filePath,
														"voice");
										}

										hideLater(seq);

									}

									@Override
									public void doException(Throwable e) {
										PrintInfoUtil.print("录音出错", e);
										if (seq != recordingSeq) {
											return;
										}
										if (refreshSoundTask != null) {
											refreshSoundTask.cancel();
											refreshSoundTask = null;
										}
										hideLater(seq);
									}
								});
					} catch (IllegalArgumentException e) {
						String msg = e.getMessage();
						// This is the Java Sound message for when no audio capture line is
						// available; other IllegalArgumentExceptions are only ignored here.
						if (msg != null
								&& msg.contains("No line matching interface TargetDataLine")) {

							if (ctrl instanceof MessageCtrl) {
								final MessageCtrl messageCtrl = (MessageCtrl) ctrl;
								// Instead of sending anything, a local notice is built and shown
								// in the conversation view.
								MessageBean messageBean = new MessageBean();
								Long lastRecId = messageCtrl.getRecId2();
								PrintInfoUtil.print("发送消息 - 发送消息给访客(发送并直接显示在界面上) lastRecId:"
										+ lastRecId);
								final TdVisitorInfoForm visitorForm = messageCtrl.localMemoryService
										.getVisitorInfo(lastRecId);
								if (visitorForm == null) {
									return;
								}
								// 取出个人信息
								BaseCustInfoForm custInfoForm = messageCtrl.myInfo();
								String differSeconds = ResourceUiInterface.myDao
										.getDifferSeconds();
								// Adds the configured number of seconds to the local clock; for
								// example, "30" moves the time 30 seconds ahead.
								Date date = new Date(new Date().getTime()
										+ Long.parseLong(differSeconds) * 1000);
								// 设置消息基础属性
								messageBean.setSenderId(custInfoForm.getBaseCustomerId());
								messageBean.setSiteId(visitorForm.getSiteId());
								messageBean.setReceiverIds(new String[] { visitorForm.getRecId()
										.toString() });
								// 设置消息体属性
								messageBean.setMsgContent(Messages.micro_nosounds);
								messageBean.setSendTime(date);
								// 转成字符串
								final String html = HtmlUtil.parseHtmlMessage2Div(messageBean,
										Integer.valueOf(3));

								// The notice is appended through the UI thread because this code
								// runs on the capture thread.
								Display.getDefault().asyncExec(new Runnable() {

									@Override
									public void run() {
										messageCtrl.getEditorPanel().getRecordPanel().appendHtml(html);

									}
								});

							} else if (ctrl instanceof KSMicroCtrl) {
								// For WeChat conversations, the notice is built as a dialog record
								// and shown through the controller instead of as HTML.
								KSMicroCtrl mcrl = (KSMicroCtrl) ctrl;
								BaseVisitorInfoForm vif = mcrl.getMicroMessage().getVisitorForm();
								if (vif != null) {
									String differSeconds = ResourceUiInterface.myDao
											.getDifferSeconds();
									Date date = new Date(new Date().getTime()
											+ Long.parseLong(differSeconds) * 1000);
									WxDialogRecordForm systemForm = new WxDialogRecordForm();
									systemForm.setRecId(vif.getBaseRecId());
									systemForm.setSendTime(date);
									systemForm.setContent(Messages.micro_nosounds);
									systemForm.setRecType(3);
									BaseCustInfoForm custInfoForm = ctrl.myInfo();
									systemForm.setCompId(custInfoForm.getBaseCompId());
									systemForm.setCustomerId(custInfoForm.getBaseCustomerId());
									systemForm.setLocalStatus(10);
									mcrl.showDialogRecord(systemForm);
								}
							}
						}
					} catch (Exception e) {
						// Any other capture failure is only logged; the panel stays as it is.
						PrintInfoUtil.print(e);
					}

				}
			}.start();

		} catch (Exception e) {
			PrintInfoUtil.print(e);
		}
	}

}
