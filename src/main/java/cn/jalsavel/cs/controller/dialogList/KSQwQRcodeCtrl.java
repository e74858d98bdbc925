/*
 * Loads the staff members bound on the server and requests a code for a chosen staff member, then
 * sends that code into the current chat. Each request runs in a background Eclipse Job, and
 * results go back to the callback on the SWT display thread through asyncExec. applyLifeCode sends
 * the company id, the staff id and, when the visitor is in local memory, the dialog details. The
 * returned string goes into the web chat editor for TdVisitorInfoForm visitors. For other visitors
 * it goes through the channel path, and when it is an image it is first downloaded into a
 * per-company image folder.
 */
package cn.jalsavel.cs.controller.dialogList;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.controller.KSMicroCtrl;
import cn.jalsavel.cs.micro.KSMicroMessage;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.main.message.MessageCtrl;
import cn.jalsavel.web.form.base.BaseCustInfoForm;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class KSQwQRcodeCtrl extends KSCtrl {

	/**
	 * Holder idiom: the single instance is built the first time getInstance is called, and the
	 * JVM's class initialisation makes that thread safe.
	 */
	private static class TdHolder {
		private static KSQwQRcodeCtrl INSTANCE = new KSQwQRcodeCtrl();
	}

	public static KSQwQRcodeCtrl getInstance() {
		return TdHolder.INSTANCE;
	}
	
	/**
	 * The server call runs off the UI thread, and each callback is posted with asyncExec so it
	 * runs on the display thread.
	 */
	public void fetchBoundStaffs(final KsCommCommandImpl callback) {

		Job job = new Job("getStaffs") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {

					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("scrm_getStaffs", null, null);
					// Any code other than 8 counts as a failure, and the early return means
					// doCallback is not posted in that case.
					if (ksMessage.getCode() != 8) {// 请求失败
						PrintInfoUtil.print("获取已绑定的企微员工"+ksMessage.getCode()+" :"+ksMessage.getBean());
						final ServerException e = new ServerException(ksMessage.getCode());
						final Object errorBean = ksMessage.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doFailure(e, errorBean);
							}
						});
						// The Job reports OK even on failure, so errors reach the user only
						// through the callback, not through the Jobs framework.
						return Status.OK_STATUS;
					}
					
					final Object bean = ksMessage.getBean();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							callback.doCallback(bean);
						}
					});
					
				} catch (final Throwable e) {
					PrintInfoUtil.print("获取已绑定的企微员工", e);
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
	
	public void applyLifeCode(final Object staffId, final Long recId, final boolean isImage, final KsCommCommandImpl callback) {

		Job job = new Job("applyLifeCode") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					
					Map<String, Object> paramMap = new HashMap<String, Object>();
					
					BaseCustInfoForm custFrom = myInfo();
					paramMap.put("compId", custFrom.getBaseCompId());
					paramMap.put("staffId", staffId);
					
					// The lookup may return null; then dialogParams is left out of the request,
					// and because null is not a TdVisitorInfoForm the channel path is taken later.
					BaseVisitorInfoForm visitorForm = localMemoryService.getVisitorInfo(recId, false);
					if(visitorForm != null){
						Map<String, Object> dialogMap = new HashMap<String, Object>();
						dialogMap.put("recId", recId);
						dialogMap.put("visitorId", visitorForm.getBaseVisitorId());
						dialogMap.put("channelType", getAccoutnTypeStr(visitorForm));
						paramMap.put("dialogParams", dialogMap);
					}
					
					Map<String, Object> params = new HashMap<String, Object>();
					// The whole parameter map is serialised into a single jsonData string, nesting
					// dialogParams as a JSON object inside it.
					params.put("jsonData", JSONObject.fromObject(paramMap).toString());
					
					KsMessage ksMessage = (KsMessage) Httptools.requestCoreJson("scrm_applyLifeCode", params, null);
					if (ksMessage.getCode() != 8) {// 请求失败
						PrintInfoUtil.print("申请活码"+ksMessage.getCode()+" :"+ksMessage.getBean());
						final ServerException e = new ServerException(ksMessage.getCode());
						final Object errorBean = ksMessage.getBean();
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								callback.doFailure(e, errorBean);
							}
						});
						return Status.OK_STATUS;
					}
					
					String content = KSUtil.getString(ksMessage.getBean());
					// Web visitors get the returned content directly, with no local download.
					if(visitorForm instanceof TdVisitorInfoForm){
						sendWebMessage(content, isImage, callback);
					}else{
						//图片先下载到本地图片目录
						String filePath = content;
						if(isImage){
							// The file name is the last '/' segment, e.g. "a/b/qr.png" gives
							// "qr.png", which is stored as <imagePath>/<compId>/qr.png.
							String[] arr = content.split("\\/");
							String fileName = KSUtil.getString(arr[arr.length-1]);
							filePath = FileUtil.getImagePath()+"/"+custFrom.getBaseCompId()+"/"+fileName;
							
							File file = new File(filePath);
							// An existing file is reused as a cache, and the download is skipped.
							if (!file.exists()) {
								FileUtil.createFile(filePath);
								boolean downloaded = false;
								try {
									Httptools.getFileFromServer(content, filePath);
									downloaded = true;
								} finally {
									// A failed or empty download is deleted so the next call
									// retries instead of reusing a broken file; a thrown error
									// still reaches the outer catch and doException.
									if (!downloaded || file.length() == 0) {
										file.delete();
									}
								}
							}
						}
						
						
						// For text, filePath still holds the returned content unchanged.
						sendChannelMessage(filePath, isImage, callback);
					}
					
				} catch (final Throwable e) {
					PrintInfoUtil.print("申请活码  ", e);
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
	 * Runs on the display thread. Images are sent as files of type "image"; text is put into the
	 * editor and sent only when a micro message is open. Errors are only logged, and the callback
	 * is then not called.
	 */
	private void sendChannelMessage(final String content, final boolean isImage, final KsCommCommand callback) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					MainCtrl mainCtrl = MainCtrl.getInstance();
					MessageCtrl messageCtrl = mainCtrl.getMessageCtrl();
					if(isImage){
						KSMicroCtrl.getInstance().sendFile(content,"image");
					}else{
						messageCtrl.setEditorContent(content);
						KSMicroMessage microMessage = mainCtrl.getMainShell().getMicroMessage();
						if(microMessage != null){
							messageCtrl.sendMessage(microMessage.getVisitorForm());
						}
					}
					// Also reached when no micro message is open and nothing was sent.
					callback.doCallback(null);
				} catch (Exception e) {
					PrintInfoUtil.print("发送渠道消息的", e);
				}
			}
		});
	}
	
	/**
	 * Images are inserted into the editor and text replaces the editor content; both are then sent
	 * with sendMessage2. Errors are only logged, without calling the callback.
	 */
	private void sendWebMessage(final String content, final boolean isImage, final KsCommCommand callback) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					MessageCtrl messageCtrl = MainCtrl.getInstance().getMessageCtrl();
					
					if(isImage){
						messageCtrl.insertIntoEditor(content);
					}else{
						messageCtrl.setEditorContent(content);
					}
					
					messageCtrl.sendMessage2();
					callback.doCallback(null);
				} catch (Exception e) {
					PrintInfoUtil.print("发送web 消息", e);
				}
			}
		});
	}

	
}
